package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.FragmentContainerHost.screen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * Job 35: the team trial via sharing, opened from a host's group as the host editor opens it
 * (FragmentNavigationContainerActivity, "teamTrialViaSharingFeature"), by a signed-in account without a
 * team: landing, the group, the company's name, then the last step creates the team trial on the
 * server, and the flow ends on its success screen, where members are invited to the new team. When the server
 * refuses the creation, its error screen offers Retry (the creation again) and Close (the flow left).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTrialFlowTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
    }

    @Test
    public void theLastStepCreatesTheTeamTrial() {
        FragmentNavigationContainerActivity activity = throughTheLastStep();
        NavController navigation = Navigation.findNavController(activity, R.id.main_content);
        assertEquals(activity.getResources().getResourceEntryName(R.id.createTeamTrialSuccess),
                activity.getResources().getResourceEntryName(navigation.getCurrentDestination().getId()));
        assertTrue(AppSettings.getInstance().isTeamOwner());

        // Two members invited on the success screen (an empty e-mail invites no one): each row says
        // its invitation was sent, and the server lists both as pending.
        View success = screen(activity, R.id.createTeamTrialSuccess);
        EditText member = success.findViewById(R.id.new_team_member_field);
        for (String email : new String[]{"", "ann@example.com", "bob@example.com"}) {
            member.setText(email);
            success.findViewById(R.id.add_another_member_button).performClick();
        }
        RecyclerView invited = success.findViewById(R.id.emails_list);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> invited.getAdapter().getItemCount() == 2
                && invitedRow(invited, 0).getProgressType() == 2 && invitedRow(invited, 1).getProgressType() == 2));
        // each row sends its own invitation: they reach the server in either order
        assertEquals(Set.of("ann@example.com", "bob@example.com"), new HashSet<>(account.server.pendingInvitations(SignedInAccount.TOKEN)));

        // The server keeps the team: the account's profile now has it.
        account.syncProfileAndVault();
        assertTrue(AppSettings.getInstance().hasTeamAccount());
    }

    private static InviteMemberItem invitedRow(RecyclerView list, int position) {
        return ((InviteMemberAdapter) list.getAdapter()).getItems().get(position);
    }

    @Test
    public void aTeamTrialTheServerRefusesOffersRetryAndClose() {
        // the account's team was made on another device: the server has it, this device has not synced it
        account.server.setTeam(SignedInAccount.TOKEN, "Made elsewhere");
        FragmentNavigationContainerActivity activity = throughTheLastStep();
        NavController navigation = Navigation.findNavController(activity, R.id.main_content);
        NavBackStackEntry refused = navigation.getCurrentBackStackEntry();
        screen(activity, R.id.createTeamTrialError).findViewById(R.id.retry_button).performClick();
        // the creation runs again, and is refused again
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> navigation.getCurrentBackStackEntry() != refused
                && navigation.getCurrentDestination().getId() == R.id.createTeamTrialError));
        screen(activity, R.id.createTeamTrialError).findViewById(R.id.close_button).performClick();
        assertTrue(SignedInAccount.idleMainLooperUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(AppSettings.getInstance().isTeamOwner());
    }

    // The flow opened from a host's group as the host editor opens it, through its steps to the last one's answer.
    private static FragmentNavigationContainerActivity throughTheLastStep() {
        ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Production"));
        GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity.class);
        intent.setAction("teamTrialViaSharingFeature");
        intent.putExtras(new CreateTeamTrialLandingArgs.Builder()
                .setSharingKey("HOST_SHARING")
                .setSharingGroupId(group.getIdInDatabase())
                .setGroupNameKey(group.getTitle())
                .build()
                .toBundle());
        FragmentNavigationContainerActivity activity =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        NavController navigation = Navigation.findNavController(activity, R.id.main_content);

        screen(activity, R.id.createTeamTrialLanding).findViewById(R.id.share_group).performClick();
        screen(activity, R.id.createTeamTrialChooseGroup).findViewById(R.id.continue_button).performClick();
        View companyDetails = screen(activity, R.id.createTeamTrialCompanyDetails);
        ((EditText) companyDetails.findViewById(R.id.person_name_edit_field)).setText("Acme");
        SignedInAccount.idleMainLooperUntil(() -> companyDetails.findViewById(R.id.continue_button).isEnabled());
        companyDetails.findViewById(R.id.continue_button).performClick();
        assertTrue(SignedInAccount.idleMainLooperUntil(() ->
                navigation.getCurrentDestination().getId() != R.id.createTeamTrialCompanyDetails
                        && navigation.getCurrentDestination().getId() != R.id.createTeamTrialLoading));
        return activity;
    }
}
