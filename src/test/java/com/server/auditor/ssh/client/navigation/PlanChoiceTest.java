package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The plan choice: opened on an expiry it offers the free plan beside premium and team; opened on the
 * user's request (a source given) it offers only the paid plans. Its team creation invites whoever sets
 * the new team up, and the plan choice then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanChoiceTest {

    @Test
    public void anExpiryOffersTheFreePlanAndARequestOnlyThePaidOnes() {
        assertEquals(3, planPages(new Intent()));

        Intent requested = new Intent().putExtra(TermiusTrialExpiredActivity.EXTRA_SOURCE,
                AvoTracker.ChoosePlanSource.LOGOUT_SCREEN);
        assertEquals(2, planPages(requested));
    }

    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void aTeamCreatedFromThePlanChoiceInvitesWhoSetsItUpAndClosesThePlanChoice() throws Exception {
        account.signIn("Team");
        account.server.setTeam(SignedInAccount.TOKEN, "Ops");
        account.server.setExpiredScreenType(SignedInAccount.TOKEN, "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS");
        account.generateKeys();
        account.syncProfileAndVault();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        // the profile (the drawer's account header) shows the expired team trial's plan choice on its team page
        Activity profile = MainWindowHost.openProfile(main);
        TermiusTrialExpiredActivity plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        TextView createTeam = plans.findViewById(R.id.team_plan_button);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> createTeam.isShown()));
        assertEquals(plans.getString(R.string.choose_plan_create_a_new_team), createTeam.getText().toString());
        // a move to the basic page shows its own button, and back on the team page the team's again
        androidx.viewpager2.widget.ViewPager2 pages = plans.findViewById(R.id.view_pager);
        pages.setCurrentItem(0, false);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> plans.findViewById(R.id.basic_plan_button).isShown()));
        assertFalse(createTeam.isShown());
        pages.setCurrentItem(2, false);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> createTeam.isShown()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        createTeam.performClick();

        ShadowActivity.IntentForResult creation = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(TeamCreationActivity.class.getName(), creation.intent.getComponent().getClassName());
        TeamCreationActivity screen = Robolectric.buildActivity(TeamCreationActivity.class, creation.intent).setup().get();
        screen.findViewById(R.id.send_invite_button).performClick(); // no e-mail yet: nothing happens
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.managers_email_field)).setText("lead@example.com");
        screen.findViewById(R.id.send_invite_button).performClick();

        assertTrue(SignedInAccount.idleMainLooperUntil(() -> screen.findViewById(R.id.we_ve_sent_instructions) != null));
        assertEquals(screen.getString(R.string.we_ve_sent_instructions_to) + "\nlead@example.com",
                ((TextView) screen.findViewById(R.id.we_ve_sent_instructions)).getText().toString());
        assertEquals(List.of("lead@example.com"), account.server.pendingInvitations(SignedInAccount.TOKEN));
        screen.findViewById(R.id.return_to_termius_button).performClick();
        assertTrue(screen.isFinishing());
        // its result goes back to the plan choice, as Android hands it: the plan choice closes on the profile
        shadowOf(plans).receiveResult(creation.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(SignedInAccount.idleMainLooperUntil(plans::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        assertFalse(profile.isFinishing());
    }

    private static int planPages(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                TermiusTrialExpiredActivity.class).putExtras(extras);
        TermiusTrialExpiredActivity activity =
                Robolectric.buildActivity(TermiusTrialExpiredActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertNotNull(pager.getAdapter());
        return pager.getAdapter().getItemCount();
    }
}
