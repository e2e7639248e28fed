package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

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

/**
 * Job 35: the team trial via sharing, opened from a host's group as the host editor opens it
 * (FragmentNavigationContainerActivity, "teamTrialViaSharingFeature"), by a signed-in account without a
 * team: landing, the group, the company's name, then the last step creates the team trial on the
 * server, and the flow ends on its success screen.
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
        assertEquals(activity.getResources().getResourceEntryName(R.id.createTeamTrialSuccess),
                activity.getResources().getResourceEntryName(navigation.getCurrentDestination().getId()));
        assertTrue(AppSettings.getInstance().isTeamOwner());

        // The server keeps the team: the account's profile now has it.
        account.syncProfileAndVault();
        assertTrue(AppSettings.getInstance().hasTeamAccount());
    }

    // The screen of the destination, once the flow shows it.
    private static View screen(FragmentNavigationContainerActivity activity, int destination) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> {
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            NavDestination current = host.getNavController().getCurrentDestination();
            return current.getId() == destination && shown != null && shown.isResumed()
                    && shown.getClass().getName().equals(((FragmentNavigator.Destination) current).getClassName());
        }));
        assertFalse(activity.isFinishing());
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }
}
