package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 37: a group shared with the team through GroupSharingActivity (opened as its navigator opens it)
 * is marked shared, and the sync the sharing starts sends it to the account; the account is a team's
 * owner, signed in with its keys (the team's key made at sign-in).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSharingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signInWithKeysAndSync("Team", "Ops");
    }

    @Test
    public void aGroupSharedWithTheTeamIsMarkedSharedAndSent() {
        ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Production"));
        GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().get(0);

        FragmentActivity groups = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupSharingActivity.Companion.startMoveGroupAndShare(groups, group);
        Intent intent = shadowOf(app).getNextStartedActivity();
        GroupSharingActivity sharing = Robolectric.buildActivity(GroupSharingActivity.class, intent).setup().get();

        // The sharing runs off the main thread and ends on the screen that says the group is shared.
        assertTrue(SignedInAccount.idleMainLooperUntil(() ->
                sharing.getSupportFragmentManager().findFragmentById(R.id.sharing_fragment_container) != null));
        assertTrue(sharing.getSupportFragmentManager().findFragmentById(R.id.sharing_fragment_container)
                instanceof GroupSharingSuccessFragment);
        assertTrue(ServiceLocator.getInstance().getGroupDb().getItemByLocalId(group.getIdInDatabase()).isShared());

        List<String> syncs = new ArrayList<>();
        while (shadowOf(app).peekNextStartedService() != null) {
            syncs.add(SignedInAccount.runStartedService());
        }
        assertTrue(syncs.toString(), syncs.contains("action_full_sync"));
        GroupDBModel sent = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(group.getIdInDatabase());
        assertTrue(sent.isShared());
        assertNotNull(sent.getIdOnServer());
    }
}
