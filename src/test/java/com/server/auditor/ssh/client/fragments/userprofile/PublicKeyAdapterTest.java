package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Team key management: a member's key confirmation link opens the main window, which opens the owner's
 * screen of the members' keys as the server keeps them; each member's key state, and the reminder
 * only for a member without a key.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicKeyAdapterTest {

    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void aMembersKeyReachesTheOwnersKeyScreenByTheConfirmationLink() throws Exception {
        account.signIn("Team");
        account.server.setTeam(SignedInAccount.TOKEN, "Ops");
        // two members: one made its keys on its device, the other not yet
        for (String member : new String[]{"ann", "bob"}) {
            account.server.addAccount(member + "@example.com", "token-" + member);
            account.server.addTeamMember(SignedInAccount.TOKEN, "token-" + member);
        }
        SignedInAccount.generateKeys(new ApiKey("ann@example.com", "token-ann", "c2FsdA==", "aG1hYy1zYWx0"));
        account.generateKeys();
        account.syncProfileAndVault();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("termiuskeyconfirmation://confirm?publicKey=AAAA"));
        ResolveInfo routed = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SshNavigationDrawerActivity.class.getName(), routed.activityInfo.name);
        SshNavigationDrawerActivity main = MainWindowHost.start(link.setClassName(routed.activityInfo.packageName,
                routed.activityInfo.name)).get();

        Intent opened = shadowOf(main).getNextStartedActivity();
        TeamPublicKeyManagementActivity keys = Robolectric.buildActivity(TeamPublicKeyManagementActivity.class, opened)
                .setup().get();
        RecyclerView list = keys.findViewById(R.id.keys_recycler);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("ann@example.com Confirm public key", row(list, 0));
        assertEquals("bob@example.com Waiting for a public key", row(list, 1));
    }

    private static String row(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(ViewIds.member_email)).getText() + " "
                + ((TextView) item.findViewById(ViewIds.status_text)).getText();
    }

    @Test
    public void eachMemberShowsTheStateOfItsPublicKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.TermiusDark);
        PublicKeyAdapter adapter = new PublicKeyAdapter(new ArrayList<>(Arrays.asList(
                new TeamMemberPublicKey(null, false, "new@example.com"),
                new TeamMemberPublicKey("ssh-ed25519 AAAA", true, "approved@example.com"),
                new TeamMemberPublicKey("ssh-ed25519 BBBB", false, "pending@example.com"))));
        FrameLayout parent = new FrameLayout(activity);

        String[][] expected = {
                {"new@example.com", "Waiting for a public key", "visible"},
                {"approved@example.com", "Approved", "gone"},
                {"pending@example.com", "Confirm public key", "gone"},
        };
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            View item = holder.itemView;
            assertEquals(expected[i][0], ((TextView) item.findViewById(ViewIds.member_email)).getText().toString());
            assertEquals(expected[i][1], ((TextView) item.findViewById(ViewIds.status_text)).getText().toString());
            assertEquals(expected[i][0], expected[i][2].equals("visible") ? View.VISIBLE : View.GONE,
                    item.findViewById(ViewIds.send_notification_email).getVisibility());
        }
    }
}
