/*
 * Checks which expired screen the app shows once a team trial or team subscription has ended, and
 * how it behaves. The signed-in account's server is given an expired-screen type before the
 * profile and vault are synced. Most tests then open the main window and the profile and launch
 * the activity the profile starts next, idling the main looper until asynchronous loads finish.
 * Two tests call ExpiredScreenRouter and LastShownExpiredScreenDateInteractor directly, with
 * NO_SUSPEND as the continuation, and read what they report through callbacks. All tests share the
 * insensitive key-value store, which holds expired_screen_type and the last-shown date.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.DowngradeToPersonalActivity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SettingUpAccountFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.repositories.ExpiredScreenPrefs;
import com.server.auditor.ssh.client.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * When the trial/team-subscription expired screens come up, from what sync stored: an expired
 * team's member is sent from the profile to its screen, which back does not leave for the app; an expired
 * team trial's owner is sent to the plan choice, which lists the team's members (the owner and who joined); the move
 * of an expired team trial to the personal plan shows its progress and ends without the team; a Premium account whose
 * team trial expired gets, after the account's fetch, the team trial's expired screen with the team's groups and members.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredScreenRulesTest {

    /**
     * Continuation for calling suspend functions from Java. The tests read outcomes only through
     * callbacks and the store, so their checks hold only if each call finishes without suspending.
     */
    private static final Continuation<Object> NO_SUSPEND = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        // The resumed result is dropped; nothing in these tests reads a return value.
        @Override
        public void resumeWith(Object result) {
        }
    };

    /**
     * The store the expired-screen code reads and writes; tests put expired_screen_type here and
     * read the last-shown date back.
     */
    private final AppSharedPreferences store = AppSettings.getInstance().getInsensitiveKeyValueRepository();

    /**
     * Gives each test a signed-in account with a server object the test configures before syncing.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void anExpiredTeamMemberIsKeptBehindItsScreen() throws Exception {
        account.signIn("Team member");
        account.server.addAccount("owner@example.com", "token-owner");
        account.server.setTeam("token-owner", "Ops");
        account.server.addTeamMember("token-owner", SignedInAccount.TOKEN);
        // The server marks this account as an expired team member; the sync below brings that type
        // to the app.
        account.server.setExpiredScreenType(SignedInAccount.TOKEN, "TEAM_MEMBER");
        account.generateKeys();
        account.syncProfileAndVault();
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // the account's header in the drawer opens the profile, which the expiry sends on
        Activity profile = MainWindowHost.openProfile(main);
        // Opening the profile starts the expired screen at once and finishes the profile, so the
        // profile cannot be stayed on.
        Intent expired = shadowOf(profile).getNextStartedActivity();
        assertEquals(TeamSubscriptionExpiredActivity.class.getName(), expired.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        // Robolectric only records started activities, so the captured intent is launched by hand.
        TeamSubscriptionExpiredActivity screen = Robolectric.buildActivity(TeamSubscriptionExpiredActivity.class, expired)
                .setup().get();
        // The team name set on the owner's account appears in the member's message.
        assertEquals("The subscription of Ops has expired",
                ((TextView) screen.findViewById(R.id.team_subscription_expired_message)).getText().toString());
        // Back closes this screen; the check only shows that it finishes.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExpiredTeamTrialsOwnerSeesTheTeamsMembersOnThePlanChoice() throws Exception {
        account.signIn("Team");
        account.server.addAccount("ann@example.com", "token-ann");
        account.server.addAccount("bob@example.com", "token-bob"); // another's, not a member
        account.server.setTeam(SignedInAccount.TOKEN, "Ops");
        account.server.addTeamMember(SignedInAccount.TOKEN, "token-ann");
        // TRIAL_TEAM_OWNER sends the owner to the plan choice, which lists the team.
        account.server.setExpiredScreenType(SignedInAccount.TOKEN, "TRIAL_TEAM_OWNER");
        account.generateKeys();
        account.syncProfileAndVault();
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // the profile (the drawer's account header) sends the expired team trial's owner to the plan choice
        Activity profile = MainWindowHost.openProfile(main);
        Activity plans = MainWindowHost.openExpiredScreen(shadowOf(profile).getNextStartedActivity());
        // Members load asynchronously, so the looper runs until the list exists and is visible.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> plans.findViewById(R.id.team_members_list) != null
                && plans.findViewById(R.id.team_members_list).getVisibility() == View.VISIBLE));
        RecyclerView members = plans.findViewById(R.id.team_members_list);
        // A RecyclerView creates no rows until it is measured and laid out, so a fixed-size layout
        // is forced before the texts are read.
        members.measure(0, 0);
        members.layout(0, 0, 1080, 1920);
        // The signed-in owner comes first, then the member who joined; the account that never
        // joined is absent.
        assertEquals("user@example.com|ann@example.com|", MainWindowHost.texts(members));
    }

    @Test
    public void theMoveOfAnExpiredTeamTrialToThePersonalPlanShowsItsProgressAndEndsWithoutTheTeam() throws Exception {
        account.signIn("Team owner");
        // The variant without members and shared groups is the one whose owner moves to the
        // personal plan.
        account.server.setExpiredScreenType(SignedInAccount.TOKEN, "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS");
        account.server.setTeam(SignedInAccount.TOKEN, "Ops");
        account.generateKeys();
        account.syncProfileAndVault();

        // as the plan choice opens it when the free plan is picked
        ActivityController<DowngradeToPersonalActivity> downgrade = Robolectric.buildActivity(DowngradeToPersonalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DowngradeToPersonalActivity.class)).setup();
        // The activity opens on the progress fragment while the move runs.
        assertTrue(downgrade.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SettingUpAccountFragment);
        // It finishes by itself once the move is done. Then the result is OK, the server has no
        // team, the app no longer marks the user as owner, and the stored type is reset to the
        // empty default.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> downgrade.get().isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(downgrade.get()).getResultCode());
        assertFalse(account.server.hasTeam(SignedInAccount.TOKEN));
        assertFalse(AppSettings.getInstance().isTeamOwner());
        assertEquals("", store.getString("expired_screen_type", ""));
    }

    @Test
    public void onlyAPremiumAccountsTeamTrialIsRoutedToItsOwnExpiredScreen() {
        List<String> routes = new ArrayList<>();
        // The callbacks record each route as a word, so the order of calls can be compared at the
        // end.
        ExpiredScreenRouter router = new ExpiredScreenRouter(new FeatureFlags(), store, new ExpiredScreenRouter.Callback2() {
            @Override
            public void onOtherScreen() {
                routes.add("other");
            }

            @Override
            public void onTrialTeamOwner(boolean withoutMembersAndSharedGroups) {
                routes.add(withoutMembersAndSharedGroups ? "owner alone" : "owner");
            }
        });
        // Each type is stored and then routed in turn. Both SUBSCRIBED types reach the owner
        // callback, with the flag set only for the variant without members and shared groups. The
        // plain TRIAL_TEAM_OWNER type and the empty value both go to the other screen.
        for (String type : new String[]{"SUBSCRIBED_TRIAL_TEAM_OWNER",
                "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS", "TRIAL_TEAM_OWNER", ""}) {
            store.edit().putString("expired_screen_type", type).commit();
            router.routeExpiredScreen(NO_SUSPEND);
        }
        assertEquals(List.of("owner", "owner alone", "other", "other"), routes);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPremiumAccountsExpiredTeamTrialShowsTheTeamFromTheExpiredScreensStart() throws Exception {
        account.signInWithKeysAndSync("Premium", "Ops");
        account.server.addAccount("ann@example.com", "token-ann");
        account.server.addTeamMember(SignedInAccount.TOKEN, "token-ann");
        // Two shared groups are posted through the group API, so the expired screen has shared
        // groups to list.
        for (String title : new String[]{"Production", "Staging"}) {
            GroupDBModel group = new GroupDBModel(title);
            group.setShared(true);
            ServiceLocator.getInstance().getGroupApi().postItem(group);
        }
        account.server.setExpiredScreenType(SignedInAccount.TOKEN, "SUBSCRIBED_TRIAL_TEAM_OWNER");
        // Syncing after the type is set brings it to the app.
        account.syncProfileAndVault();
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // the profile opens the expired screen, which fetches the account, then shows the team's groups and members
        Activity profile = MainWindowHost.openProfile(main);
        TermiusTrialExpiredActivity expired = MainWindowHost.openExpiredScreen(shadowOf(profile).getNextStartedActivity());
        RecyclerView members = expired.findViewById(R.id.team_members_list);
        RecyclerView groups = expired.findViewById(R.id.shared_groups_list);
        // Waits until the account fetch has filled both lists: exactly two members and at least
        // one group.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> members != null && members.getAdapter().getItemCount() == 2
                && groups.getAdapter().getItemCount() > 0));
        // (the rows' texts, the empty ones left out)
        assertEquals("user@example.com|ann@example.com|", MainWindowHost.texts(MainWindowHost.onScreen(members)).replaceAll("^\\|+|(?<=\\|)\\|+", ""));
        String shown = MainWindowHost.texts(MainWindowHost.onScreen(groups));
        // Checked with contains, so other group rows may also be shown.
        assertTrue(shown, shown.contains("Production|") && shown.contains("Staging|"));

        // Stay on Premium asks first: Cancel keeps the screen, OK leaves it
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            MainWindowHost.tapOnScreen(expired.findViewById(R.id.stay_premium_button));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(expired.getString(R.string.stay_on_premium_dialog_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(button).performClick();
            // idleMainLooperUntil returns whether the condition came true, which here must match
            // whether OK was pressed.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE,
                    SignedInAccount.idleMainLooperUntil(expired::isFinishing));
        }
    }

    @Test
    public void thePutOffExpiredScreenComesBackOnTheNextDayOnly() {
        // Collects, in call order, each answer the interactor reports.
        List<Boolean> due = new ArrayList<>();
        LastShownExpiredScreenDateInteractor interactor = new LastShownExpiredScreenDateInteractor(
                new ExpiredScreenPrefs(store), due::add);
        Calendar morning = Calendar.getInstance();
        morning.set(2026, Calendar.MARCH, 3, 9, 0, 0);
        // Every later time is an offset from this one, so only its hour matters to the checks.
        long putOff = morning.getTimeInMillis();

        // With nothing saved yet, the first check reports the screen as due.
        interactor.isNeedToShowExpiredScreen(putOff, NO_SUSPEND);
        interactor.saveLastShownExpiredScreenDate(putOff, NO_SUSPEND);
        interactor.isNeedToShowExpiredScreen(putOff + 14 * 3600_000L, NO_SUSPEND); // 23:00 the same day
        interactor.isNeedToShowExpiredScreen(putOff + 16 * 3600_000L, NO_SUSPEND); // 01:00 the next day
        interactor.isNeedToShowExpiredScreen(putOff - 3600_000L, NO_SUSPEND);      // a clock set back

        // Due at first, not due later the same day, due again after midnight, and not due at a
        // time before the saved one.
        assertEquals(List.of(true, false, true, false), due);
        // The saved value is the put-off time itself, kept under this key.
        assertTrue(store.getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L) == putOff);
    }
}
