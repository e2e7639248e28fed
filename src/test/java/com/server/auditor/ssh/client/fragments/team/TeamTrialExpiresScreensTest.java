package com.server.auditor.ssh.client.fragments.team;

import static com.server.auditor.ssh.client.navigation.FragmentContainerHost.screen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.onScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tapOnScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.texts;
import static com.server.auditor.ssh.client.synchronization.SignedInAccount.idleMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.BuildConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A Premium account's team trial, started from a new group's editor (Share): the drawer's header shows the trial's
 * days left, and its subtitle opens the screen the team needs (TeamTrialExpiresSomeDaysInteractor): with no shared
 * group and no member, a group to share, then the invitations; with the group shared and no member yet, the invitations; with a member who joined and the shared group gone, a group to share;
 * with both, the plan's management, listing the shared groups and the members. The profile shows both subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TeamTrialExpiresScreensTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void theTeamTrialsHeaderOpensTheScreenItsTeamNeedsAndTheProfileShowsBothSubscriptions() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
        SshNavigationDrawerActivity main = window.get();
        MainWindowHost.tapFloatingMenuButton(main, "New group");
        MainWindowHost.typeOnScreen(main, R.id.title_edit_text, "Staging");
        tapOnScreen(MainWindowHost.shown(main).requireView().findViewById(R.id.editor_share_button));
        ShadowActivity.IntentForResult trial = shadowOf(main).getNextStartedActivityForResult();
        window.pause();
        FragmentNavigationContainerActivity flow = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                trial.intent).setup().get();
        tapOnScreen(screen(flow, R.id.createTeamTrialLanding).findViewById(R.id.share_group));
        View company = screen(flow, R.id.createTeamTrialCompanyDetails);
        onScreen((EditText) company.findViewById(R.id.person_name_edit_field)).setText("Acme");
        idleMainLooperUntil(() -> company.findViewById(R.id.continue_button).isEnabled());
        tapOnScreen(company.findViewById(R.id.continue_button));
        // the device runs the full sync that the sharing starts
        assertTrue(idleMainLooperUntil(() -> {
            SignedInAccount.runStartedServices();
            return Navigation.findNavController(flow, R.id.main_content).getCurrentDestination().getId() == R.id.createTeamTrialSuccess;
        }));
        tapOnScreen(screen(flow, R.id.createTeamTrialSuccess).findViewById(R.id.done_button));
        assertTrue(idleMainLooperUntil(flow::isFinishing));
        shadowOf(main).receiveResult(trial.intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        closed(window, flow);

        // the shared group deleted, no member: a group to share, named here, then the invitations, where one is sent
        HostGroupsBaseFragmentTest.selectAndTap(main, "Staging", R.id.delete);
        tapOnScreen(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        window.pause();
        closed(window, flow);
        FragmentNavigationContainerActivity first = openedByTheHeader(window, "teamTrialShareGroupFeature");
        shareGroupNamed(first, "Web");
        View sending = screen(first, R.id.teamTrialExpiresInviteMembersFragment);
        onScreen((EditText) sending.findViewById(R.id.new_team_member_field)).setText("ann@example.com");
        tapOnScreen(sending.findViewById(R.id.add_another_member_button));
        assertTrue(idleMainLooperUntil(() -> account.server.pendingInvitations(SignedInAccount.TOKEN)
                .equals(List.of("ann@example.com"))));
        tapOnScreen(sending.findViewById(R.id.done_button));
        closed(window, first);

        // the group shared, no member: the invitations, under the group's name
        FragmentNavigationContainerActivity invite = openedByTheHeader(window, "teamTrialInviteMembersFeature");
        long days = TeamTrialExpiresInviteMembersFragmentArgs.fromBundle(invite.getIntent().getExtras()).getDaysUntilExpires();
        View invitations = screen(invite, R.id.teamTrialExpiresInviteMembersFragment);
        idleMainLooperUntil(() -> texts(invitations).startsWith(main.getString(R.string.team_trial_expires_five_days_label, days)));
        assertEquals("Web|", texts(onScreen(invitations.findViewById(R.id.group_header_text))));
        tapOnScreen(invitations.findViewById(R.id.done_button));
        closed(window, invite);

        // Ann joined, and the shared group was deleted; meanwhile the profile shows the Premium subscription and the
        // team trial's, with its days left
        account.server.addAccount("ann@example.com", "token-ann");
        account.server.addTeamMember(SignedInAccount.TOKEN, "token-ann");
        HostGroupsBaseFragmentTest.selectAndTap(main, "Web", R.id.delete);
        tapOnScreen(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        MainWindowHost.pickInDrawer(main, drawer -> MainWindowHost.touchOnScreen(drawer.findViewById(R.id.trial_header_title)));
        window.pause();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView teamTrial = profile.findViewById(R.id.team_trial_title);
        assertTrue(idleMainLooperUntil(teamTrial::isShown));
        assertEquals(profile.getString(R.string.premium_subscription_section_title) + "|",
                texts(onScreen(profile.findViewById(R.id.premium_title))));
        assertEquals(profile.getString(R.string.team_trial_subscription_name_format, "Acme") + "|", texts(onScreen(teamTrial)));
        assertEquals(String.format(profile.getString(R.string.days_before_expiry), days) + "|",
                texts(onScreen(profile.findViewById(R.id.team_trial_subscription_renewal_info_title))));
        profile.getOnBackPressedDispatcher().onBackPressed();
        closed(window, profile);

        // a group to share, named here
        FragmentNavigationContainerActivity share = openedByTheHeader(window, "teamTrialShareGroupFeature");
        shareGroupNamed(share, "Ops");
        View shared = screen(share, R.id.teamTrialExpiresGroupWasSharedFragment);
        assertEquals("Ops", shownRows(shared.findViewById(R.id.group_list_view), R.id.header_text));
        tapOnScreen(shared.findViewById(R.id.done_button));
        closed(window, share);

        // both: the plan, with the shared group and the members, managed on the account's site (in the device's browser)
        FragmentNavigationContainerActivity plan = openedByTheHeader(window, "teamTrialManagePlanFeature");
        View management = screen(plan, R.id.teamTrialExpiresManagePlanFragment);
        assertEquals("Ops", shownRows(management.findViewById(R.id.shared_groups_list), R.id.header_text));
        RecyclerView members = management.findViewById(R.id.team_members_list);
        assertTrue(texts(management), idleMainLooperUntil(() -> members.getAdapter().getItemCount() == 2));
        assertEquals(SignedInAccount.USERNAME + "|ann@example.com", shownRows(members, R.id.member_email));
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(plan.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(plan.getPackageManager()).addIntentFilterForActivity(browser, links);
        tapOnScreen(management.findViewById(R.id.account_management_button));
        assertTrue(idleMainLooperUntil(() -> shadowOf(plan).peekNextStartedActivity() != null));
        assertEquals(plan.getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, SignedInAccount.USERNAME),
                shadowOf(plan).getNextStartedActivity().getDataString());
    }

    // The screen over the main window closed: the syncs the app started run, then the main window's, and the main
    // window is in front again; the screen its header picks is read from the database off the main thread, in the time
    // a user takes to open the drawer.
    private void closed(ActivityController<SshNavigationDrawerActivity> window, Activity screen) {
        assertTrue(idleMainLooperUntil(screen::isFinishing));
        SignedInAccount.runStartedSyncs();
        account.syncProfileAndVault();
        window.resume();
        long opened = System.currentTimeMillis() + 300;
        idleMainLooperUntil(() -> System.currentTimeMillis() > opened);
    }

    // The drawer header's subtitle, tapped on the screen: it shows the trial's days left (14 less the time since its
    // start), which the screen it opens, of the feature given, is given; that screen built as Android would start it.
    private static FragmentNavigationContainerActivity openedByTheHeader(ActivityController<SshNavigationDrawerActivity> window,
                                                                         String feature) {
        SshNavigationDrawerActivity main = window.get();
        StringBuilder shown = new StringBuilder();
        MainWindowHost.pickInDrawer(main, drawer -> {
            shown.append(texts(drawer.findViewById(R.id.trial_header_subtitle)));
            tapOnScreen(drawer.findViewById(R.id.trial_header_subtitle));
        });
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(feature, opened.getAction());
        long days = opened.getExtras().getLong("days_until_expires");
        assertTrue(days == 13 || days == 14);
        assertEquals(main.getString(R.string.header_premium_subtitle_long_team_trial, days) + "|", shown.toString());
        window.pause();
        return Robolectric.buildActivity(FragmentNavigationContainerActivity.class, opened).setup().get();
    }

    // The share screen's group, named in its field and shared with its Continue.
    private static void shareGroupNamed(FragmentNavigationContainerActivity screen, String name) {
        View naming = screen(screen, R.id.teamTrialExpiresShareGroupFragment);
        onScreen((EditText) naming.findViewById(R.id.group_name_edit_field)).setText(name);
        tapOnScreen(naming.findViewById(R.id.continue_button));
    }

    // The given text of each row of the list, laid out as on a screen, joined by '|'.
    private static String shownRows(RecyclerView list, int text) {
        idleMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(text)).getText());
        }
        return rows.toString();
    }
}
