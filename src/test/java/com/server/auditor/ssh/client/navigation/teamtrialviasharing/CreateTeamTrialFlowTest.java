package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.FragmentContainerHost.screen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The team trial via sharing, opened from a host's group as the host editor opens it
 * (FragmentNavigationContainerActivity, "teamTrialViaSharingFeature"), by a signed-in account without a
 * team: landing, the group, the company's name, then the last step creates the team trial on the
 * server, and the flow ends on its success screen, where members are invited to the new team and its owner requires
 * two-factor authentication of them. When the server
 * refuses the creation, its error screen offers Retry (the creation again) and Close (the flow left); when it cannot
 * be reached, the offline screen offers the same. A host in no group names the new group first. The group
 * editor's Share opens the group path, which goes straight to the company's name and shares the group. Signed out,
 * the host editor's Share leads through the account step (a malformed e-mail and a weak password refused, the breach
 * check offered), which registers the account, signs it in and then makes the team trial; on a plan without sync both
 * editors offer Share too, and the trial makes the signed-in account's team. Each view tapped or typed into is checked on the screen as a user finds it (MainWindowHost.onScreen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CreateTeamTrialFlowTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
    }

    @Test
    public void theLastStepCreatesTheTeamTrial() throws Exception {
        FragmentNavigationContainerActivity activity = throughTheLastStep();
        NavController navigation = Navigation.findNavController(activity, R.id.main_content);
        assertEquals(activity.getResources().getResourceEntryName(R.id.createTeamTrialSuccess),
                activity.getResources().getResourceEntryName(navigation.getCurrentDestination().getId()));
        assertTrue(AppSettings.getInstance().isTeamOwner());

        // Members invited on the success screen, first with the role it offers (Admin), then with Member picked
        // (an empty e-mail invites no one, a malformed one is refused): each row reads its role, and the server
        // keeps each invitation, pending, with its role.
        View success = success(activity);
        for (String email : new String[]{"", "ann@example.com", "bob@", "bob@example.com"}) {
            if (email.equals("bob@")) {
                ((Spinner) success.findViewById(R.id.member_role_spinner)).setSelection(0);
            }
            MainWindowHost.onScreen((EditText) success.findViewById(R.id.new_team_member_field)).setText(email);
            MainWindowHost.tapOnScreen(success.findViewById(R.id.add_another_member_button));
            SignedInAccount.idleMainLooperUntil(() -> ((EditText) success.findViewById(R.id.new_team_member_field)).length() == 0);
        }
        RecyclerView invited = success.findViewById(R.id.emails_list);
        String rows = "bob@example.com|Role Member set and invite sent|bob@|Could not send the Member invite: Enter a valid email address.|"
                + "ann@example.com|Role Admin set and invite sent|";
        SignedInAccount.idleMainLooperUntil(() -> rows.equals(shown(invited)));
        assertEquals(rows, shown(invited));
        assertEquals(Map.of("ann@example.com", "Admin", "bob@example.com", "Member"), account.server.invitationRoles(SignedInAccount.TOKEN));

        // The owner requires two-factor authentication of the team's members: the switch sets it on the server. Off
        // with the server out of reach, it is refused: the section's error shows, the switch stays on; its retry sends again.
        CompoundButton forced = success.findViewById(R.id.switch_2fa_forced);
        MainWindowHost.tapOnScreen(forced);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> forced.isEnabled() && account.server.teamRequiresTwoFactor(SignedInAccount.TOKEN)));
        account.server.stop();
        MainWindowHost.tapOnScreen(forced);
        TextView error = success.findViewById(R.id.error_title_2fa);
        assertTrue(SignedInAccount.idleMainLooperUntil(error::isShown));
        assertTrue(forced.isChecked());
        account.server.start();
        MainWindowHost.tapOnScreen(error);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> forced.isEnabled() && !error.isShown()));
        assertFalse(forced.isChecked());
        assertFalse(account.server.teamRequiresTwoFactor(SignedInAccount.TOKEN));

        // The server keeps the team: the account's profile now has it.
        account.syncProfileAndVault();
        assertTrue(AppSettings.getInstance().hasTeamAccount());
    }

    // The texts of the list's rows, laid out as on a screen.
    private static String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return MainWindowHost.texts(list);
    }

    @Test
    public void aTeamTrialTheServerRefusesOffersRetryAndClose() {
        // the account's team was made on another device: the server has it, this device has not synced it
        account.server.setTeam(SignedInAccount.TOKEN, "Made elsewhere");
        retriedAndClosed(throughTheLastStep(), R.id.createTeamTrialError, R.string.unknown_error_happened_while_sharing);
    }

    @Test
    public void aTeamTrialWithoutTheServerOffersRetryAndClose() {
        account.server.stop(); // the network is down: the server cannot be reached
        retriedAndClosed(throughTheLastStep(), R.id.createTeamTrialOffline, R.string.network_is_unreachable);
    }

    // The screen the failed creation leads to, with its message: Retry runs the creation again, which fails again;
    // Close leaves the flow without a team.
    private static void retriedAndClosed(FragmentNavigationContainerActivity activity, int failed, int message) {
        NavController navigation = Navigation.findNavController(activity, R.id.main_content);
        NavBackStackEntry first = navigation.getCurrentBackStackEntry();
        View screen = screen(activity, failed);
        assertEquals(activity.getString(message) + "|"
                + activity.getString(R.string.retry_dialog_button_text) + "|", MainWindowHost.texts(screen));
        MainWindowHost.tapOnScreen(screen.findViewById(R.id.retry_button));
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> navigation.getCurrentBackStackEntry() != first
                && navigation.getCurrentDestination().getId() == failed));
        MainWindowHost.tapOnScreen(screen(activity, failed).findViewById(R.id.close_button));
        assertTrue(SignedInAccount.idleMainLooperUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(AppSettings.getInstance().isTeamOwner());
    }

    @Test
    public void aHostWithoutAGroupSharesANewGroupNamedFirst() {
        FragmentNavigationContainerActivity activity = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                trial("HOST_SHARING", -1, "")).setup().get();
        MainWindowHost.tapOnScreen(screen(activity, R.id.createTeamTrialLanding).findViewById(R.id.share_group));
        typeAndContinue(screen(activity, R.id.createTeamTrialNewGroup), R.id.group_name_edit_field, "Web");
        typeAndContinue(screen(activity, R.id.createTeamTrialCompanyDetails), R.id.person_name_edit_field, "Acme");
        success(activity);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> group("Web") != null && group("Web").isShared()));
    }

    /** The group editor's Share: shown, enabled only once the group has a name; returns the team trial it starts. */
    private static ShadowActivity.IntentForResult share(SshNavigationDrawerActivity main) {
        View share = MainWindowHost.shown(main).requireView().findViewById(R.id.editor_share_button);
        assertTrue(share.isShown() && share.isEnabled());
        share.performClick();
        ShadowActivity.IntentForResult trial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FragmentNavigationContainerActivity.class.getName(), trial.intent.getComponent().getClassName());
        assertEquals("teamTrialViaSharingFeature", trial.intent.getAction());
        return trial;
    }

    private static String sharing(ShadowActivity.IntentForResult trial) {
        CreateTeamTrialLandingArgs args = CreateTeamTrialLandingArgs.fromBundle(trial.intent.getExtras());
        return args.getSharingKey() + " " + args.getSharingGroupId() + " " + args.getGroupNameKey();
    }

    @Test
    public void theGroupEditorsShareStartsTheTrialThatSharesTheGroup() throws Exception {
        long production = ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Production"));
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // an existing group's editor shares that group
        HostGroupsBaseFragmentTest.selectAndTap(main, "Production", R.id.edit);
        ShadowActivity.IntentForResult left = share(main);
        assertEquals("GROUP_SHARING " + production + " Production", sharing(left));
        // the trial left from its first screen, then the editor
        FragmentNavigationContainerActivity leaving =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, left.intent).setup().get();
        MainWindowHost.tapOnScreen(screen(leaving, R.id.createTeamTrialLanding).findViewById(R.id.back_button));
        assertTrue(SignedInAccount.idleMainLooperUntil(leaving::isFinishing));
        shadowOf(main).receiveResult(left.intent, shadowOf(leaving).getResultCode(), shadowOf(leaving).getResultIntent());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // a new group's: not before it has a name, then under its name
        MainWindowHost.tapFloatingMenuButton(main, "New group");
        assertFalse(MainWindowHost.shown(main).requireView().findViewById(R.id.editor_share_button).isEnabled());
        MainWindowHost.type(main, R.id.title_edit_text, "Staging");
        ShadowActivity.IntentForResult trial = share(main);
        assertEquals("GROUP_SHARING -1 Staging", sharing(trial));

        // the trial goes straight to the company's name, creates the team, then the group under its name, shared
        FragmentNavigationContainerActivity activity = groupTrialOf(trial, "Acme");
        View success = success(activity);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> staging() != null && staging().isShared()));
        assertTrue(AppSettings.getInstance().isTeamOwner());

        // Done: the editor closes on the hosts screen, which lists the group
        MainWindowHost.tapOnScreen(success.findViewById(R.id.done_button));
        assertTrue(SignedInAccount.idleMainLooperUntil(activity::isFinishing));
        shadowOf(main).receiveResult(trial.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> MainWindowHost.shown(main) instanceof HostGroupsBaseFragment));
        assertEquals(List.of("Production", "Staging"), HostGroupsBaseFragmentTest.shownTitles(
                MainWindowHost.shown(main).requireView().findViewById(R.id.recycler_view)));

        // the syncs send it; the server holds it shared: a second device's sync reads it so
        SignedInAccount.runStartedServices();
        SessionCleaner.logout(RuntimeEnvironment.getApplication());
        ApiKeyStorage.INSTANCE.writeApiKey(AppSettings.getInstance().getSecureStorage(), account.apiKey);
        account.generateKeys();
        account.syncProfileAndVault();
        assertTrue(staging().isShared());
        assertFalse(ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().stream()
                .filter(group -> group.getTitle().equals("Production")).findFirst().get().isShared());
    }

    @Test
    public void signedOutTheHostEditorsShareMakesTheAccountThenTheTeamTrial() {
        SessionCleaner.logout(RuntimeEnvironment.getApplication()); // the user signed out
        assertFalse(AppSettings.getInstance().isLoggedIn());
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        MainWindowHost.typeOnScreen(main, R.id.host_alias_edit_text, "Web server");
        MainWindowHost.typeOnScreen(main, R.id.host_edit_text, "10.0.0.7");
        MainWindowHost.tapOnScreen(MainWindowHost.shown(main).requireView().findViewById(R.id.editor_share_button));
        ShadowActivity.IntentForResult trial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("HOST_SHARING -1 ", sharing(trial));

        // the host is in no group: the trial names one, then the company, then the account
        FragmentNavigationContainerActivity activity =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, trial.intent).setup().get();
        MainWindowHost.tapOnScreen(screen(activity, R.id.createTeamTrialLanding).findViewById(R.id.share_group));
        typeAndContinue(screen(activity, R.id.createTeamTrialNewGroup), R.id.group_name_edit_field, "Web");
        typeAndContinue(screen(activity, R.id.createTeamTrialCompanyDetails), R.id.person_name_edit_field, "Acme");
        View step = screen(activity, R.id.createTeamTrialAccount);
        EditText email = MainWindowHost.onScreen((EditText) step.findViewById(R.id.editTextLogin));
        EditText password = MainWindowHost.onScreen((EditText) step.findViewById(R.id.editTextPassword));
        View next = step.findViewById(R.id.continue_button);

        // a malformed e-mail: refused, its error under the field
        email.setText("ann@");
        password.setText("tangerine bicycle orbit 42");
        assertTrue(SignedInAccount.idleMainLooperUntil(next::isEnabled));
        MainWindowHost.tapOnScreen(next);
        assertEquals(activity.getString(R.string.error_incorrect_format), String.valueOf(email.getError()));
        assertEquals(step, screen(activity, R.id.createTeamTrialAccount));
        // a weak password: Continue refused, with the password's warning
        password.setText("password");
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> !next.isEnabled()));
        MainWindowHost.onScreen(step.findViewById(R.id.tt_password_strength_warning));
        // its breach check finds it, and the step says so
        MainWindowHost.tapOnScreen(step.findViewById(R.id.tt_check_password_hibp_events));
        TextView breached = step.findViewById(R.id.tt_hibp_info);
        assertTrue(SignedInAccount.idleMainLooperUntil(breached::isShown));
        assertEquals(activity.getString(R.string.password_was_breached_message) + "|", MainWindowHost.texts(MainWindowHost.onScreen(breached)));
        // a strong one: the breach check offered, and Continue
        email.setText("ann@example.com");
        password.setText("tangerine bicycle orbit 42");
        assertTrue(SignedInAccount.idleMainLooperUntil(next::isEnabled));
        MainWindowHost.onScreen(step.findViewById(R.id.tt_check_password_hibp_events));
        MainWindowHost.tapOnScreen(next);

        // the account on the server, signed in here, owner of the new team, and the group shared
        success(activity);
        ApiKey signedIn = ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage());
        assertEquals("ann@example.com", account.server.username(signedIn.getKey()));
        assertEquals("ann@example.com", signedIn.getUsername());
        assertTrue(account.server.hasTeam(signedIn.getKey()));
        assertTrue(AppSettings.getInstance().isTeamOwner());
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> group("Web") != null && group("Web").isShared()));
        // the device's activation, which the sign-in started, syncs it
        SignedInAccount.runStartedServices();
        assertEquals(1, account.server.itemCount(signedIn.getKey(), "group_set"));
    }

    @Test
    public void onAPlanWithoutSyncTheEditorsOfferShare() {
        account.server.setPlanType(SignedInAccount.TOKEN, "Free");
        account.syncProfileAndVault();
        assertFalse(AppSettings.getInstance().isSyncEnabled());
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        MainWindowHost.typeOnScreen(main, R.id.host_edit_text, "10.0.0.7");
        MainWindowHost.onScreen(MainWindowHost.shown(main).requireView().findViewById(R.id.editor_share_button));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        MainWindowHost.tapFloatingMenuButton(main, "New group");
        MainWindowHost.typeOnScreen(main, R.id.title_edit_text, "Staging");
        // the group editor's starts the trial, which makes the signed-in account's team and shares the group
        MainWindowHost.tapOnScreen(MainWindowHost.shown(main).requireView().findViewById(R.id.editor_share_button));
        ShadowActivity.IntentForResult trial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("GROUP_SHARING -1 Staging", sharing(trial));
        FragmentNavigationContainerActivity activity = groupTrialOf(trial, "Acme");
        success(activity);
        assertTrue(account.server.hasTeam(SignedInAccount.TOKEN));
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> staging() != null && staging().isShared()));
        // the trial gives the account sync: the main window's next sync takes the shared group to the stand-in
        SignedInAccount.runStartedServices();
        account.syncProfileAndVault();
        assertTrue(AppSettings.getInstance().isSyncEnabled());
        assertEquals(1, account.server.itemCount(SignedInAccount.TOKEN, "group_set"));
    }

    // The group editor's trial, built as Android starts it: its landing, then the company's name, which goes on to
    // the team's creation.
    private static FragmentNavigationContainerActivity groupTrialOf(ShadowActivity.IntentForResult trial, String company) {
        FragmentNavigationContainerActivity activity =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, trial.intent).setup().get();
        MainWindowHost.tapOnScreen(screen(activity, R.id.createTeamTrialLanding).findViewById(R.id.share_group));
        typeAndContinue(screen(activity, R.id.createTeamTrialCompanyDetails), R.id.person_name_edit_field, company);
        return activity;
    }

    // A name typed into the screen's field, then its Continue, once the name enables it.
    private static void typeAndContinue(View screen, int field, String name) {
        MainWindowHost.onScreen((EditText) screen.findViewById(field)).setText(name);
        SignedInAccount.idleMainLooperUntil(() -> screen.findViewById(R.id.continue_button).isEnabled());
        MainWindowHost.tapOnScreen(screen.findViewById(R.id.continue_button));
    }

    private static GroupDBModel staging() {
        return group("Staging");
    }

    private static GroupDBModel group(String title) {
        for (GroupDBModel group : ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted()) {
            if (group.getTitle().equals(title)) {
                return group;
            }
        }
        return null;
    }

    // The team trial as the host editor starts it for a host of the group (-1: a host in no group).
    private static Intent trial(String sharingKey, long groupId, String groupName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity.class);
        intent.setAction("teamTrialViaSharingFeature");
        intent.putExtras(new CreateTeamTrialLandingArgs.Builder()
                .setSharingKey(sharingKey)
                .setSharingGroupId(groupId)
                .setGroupNameKey(groupName)
                .build()
                .toBundle());
        return intent;
    }

    // The flow opened from a host's group as the host editor opens it, through its steps to the last one's answer.
    private static FragmentNavigationContainerActivity throughTheLastStep() {
        ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Production"));
        GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().get(0);
        FragmentNavigationContainerActivity activity = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                trial("HOST_SHARING", group.getIdInDatabase(), group.getTitle())).setup().get();
        NavController navigation = Navigation.findNavController(activity, R.id.main_content);

        MainWindowHost.tapOnScreen(screen(activity, R.id.createTeamTrialLanding).findViewById(R.id.share_group));
        MainWindowHost.tapOnScreen(screen(activity, R.id.createTeamTrialChooseGroup).findViewById(R.id.continue_button));
        typeAndContinue(screen(activity, R.id.createTeamTrialCompanyDetails), R.id.person_name_edit_field, "Acme");
        assertTrue(syncingUntil(() ->
                navigation.getCurrentDestination().getId() != R.id.createTeamTrialCompanyDetails
                        && navigation.getCurrentDestination().getId() != R.id.createTeamTrialLoading));
        return activity;
    }

    // The trial's success screen, once the full sync that the sharing starts has run.
    private static View success(FragmentNavigationContainerActivity activity) {
        assertTrue(syncingUntil(() -> Navigation.findNavController(activity, R.id.main_content)
                .getCurrentDestination().getId() == R.id.createTeamTrialSuccess));
        return screen(activity, R.id.createTeamTrialSuccess);
    }

    // Waits as a device does, which runs the sync services started once a group is shared (the sharing's full sync).
    private static boolean syncingUntil(BooleanSupplier done) {
        return SignedInAccount.idleMainLooperUntil(() -> {
            if (ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().stream().anyMatch(GroupDBModel::isShared)) {
                SignedInAccount.runStartedServices();
            }
            return done.getAsBoolean();
        });
    }
}
