package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The plan choice: opened on an expiry it offers the free plan beside premium and team; opened on the
 * user's request (a source given) it offers only the paid plans. Its team creation, for an expired personal
 * trial, sends whoever sets the new team up its instructions, and the plan choice then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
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
        account.signIn("Trial expired"); // an expired personal trial's account: no team
        account.server.setExpiredScreenType(SignedInAccount.TOKEN, "TRIAL");
        account.generateKeys();
        account.syncProfileAndVault();
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // a colleague sets it up: the instructions go to that e-mail (a malformed one is refused); Close leaves
        TermiusTrialExpiredActivity plans = teamPage(main);
        TeamCreationActivity screen = createTeam(plans);
        MainWindowHost.tapOnScreen(screen.findViewById(R.id.send_invite_button)); // no e-mail yet: nothing happens
        sendTo(screen, "not-an-email");
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> "Could not send the Admin invite: Enter a valid email address."
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        sendTo(screen, "lead@example.com");
        assertSentTo(screen, "lead@example.com");
        MainWindowHost.tapOnScreen(screen.findViewById(R.id.close_button));
        shadowOf(plans).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        assertTrue(SignedInAccount.idleMainLooperUntil(plans::isFinishing));

        // once more, "I am responsible": the user's own e-mail; Return closes the plan choice
        TermiusTrialExpiredActivity again = teamPage(main);
        TeamCreationActivity own = createTeam(again);
        MainWindowHost.tapOnScreen(own.findViewById(R.id.i_am_responsible_button));
        assertSentTo(own, SignedInAccount.USERNAME);
        assertEquals(List.of("lead@example.com", SignedInAccount.USERNAME), account.server.pendingInvitations(SignedInAccount.TOKEN));
        MainWindowHost.tapOnScreen(own.findViewById(R.id.return_to_termius_button));
        assertTrue(own.isFinishing());
        shadowOf(again).receiveResult(own.getIntent(), shadowOf(own).getResultCode(), null);
        assertTrue(SignedInAccount.idleMainLooperUntil(again::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /**
     * The plan choice the profile (the drawer's account header) opens on the expiry, on premium; the basic plan's tab
     * touched, then the premium plan's and the team plan's, each tab beside the plan shown.
     */
    private static TermiusTrialExpiredActivity teamPage(SshNavigationDrawerActivity main) {
        Activity profile = MainWindowHost.openProfile(main);
        TermiusTrialExpiredActivity plans = MainWindowHost.openExpiredScreen(shadowOf(profile).getNextStartedActivity());
        TextView createTeam = plans.findViewById(R.id.team_plan_button);
        ViewPager2 pages = plans.findViewById(R.id.view_pager);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> pages.getCurrentItem() == 1 && tab(plans, 0) != null));
        touchTab(plans, 0);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> pages.getCurrentItem() == 0
                && plans.findViewById(R.id.basic_plan_button).isShown()));
        MainWindowHost.onScreen(plans.findViewById(R.id.basic_plan_button));
        assertFalse(createTeam.isShown());
        touchTab(plans, 1);
        touchTab(plans, 2);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> pages.getCurrentItem() == 2 && createTeam.isShown()));
        assertEquals(plans.getString(R.string.choose_plan_create_a_new_team), createTeam.getText().toString());
        return plans;
    }

    // The tab of the plan choice's page, as its tab strip shows it.
    private static View tab(Activity plans, int page) {
        RecyclerView strip = (RecyclerView) ((ViewPager2) plans.findViewById(R.id.tab_view_pager)).getChildAt(0);
        View shown = strip.getLayoutManager().findViewByPosition(page);
        return shown == null ? null : shown.findViewById(R.id.clickable_layout);
    }

    /** A touch at the middle of the page's tab, where the screen shows it (the window's decor view takes it as from a finger). */
    private static void touchTab(Activity plans, int page) {
        View tab = MainWindowHost.onScreen(tab(plans, page));
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        float x = at[0] + tab.getWidth() / 2f;
        float y = at[1] + tab.getHeight() / 2f;
        View window = plans.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        // the pagers' smooth scroll to the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** "Create a new team": the team creation, opened as the plan choice asks for it. */
    private static TeamCreationActivity createTeam(TermiusTrialExpiredActivity plans) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainWindowHost.tapOnScreen(plans.findViewById(R.id.team_plan_button));
        Intent creation = shadowOf(plans).getNextStartedActivityForResult().intent;
        assertEquals(TeamCreationActivity.class.getName(), creation.getComponent().getClassName());
        return Robolectric.buildActivity(TeamCreationActivity.class, creation).setup().get();
    }

    private static void sendTo(TeamCreationActivity screen, String email) {
        MainWindowHost.onScreen((EditText) screen.findViewById(R.id.managers_email_field)).setText(email);
        MainWindowHost.tapOnScreen(screen.findViewById(R.id.send_invite_button));
    }

    private static void assertSentTo(TeamCreationActivity screen, String email) {
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> screen.findViewById(R.id.we_ve_sent_instructions) != null));
        assertEquals(screen.getString(R.string.we_ve_sent_instructions_to) + "\n" + email,
                ((TextView) screen.findViewById(R.id.we_ve_sent_instructions)).getText().toString());
    }

    private static int planPages(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                TermiusTrialExpiredActivity.class).putExtras(extras);
        TermiusTrialExpiredActivity activity = extras.hasExtra(TermiusTrialExpiredActivity.EXTRA_SOURCE)
                ? Robolectric.buildActivity(TermiusTrialExpiredActivity.class, intent).setup().get()
                : MainWindowHost.openExpiredScreen(intent);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertNotNull(pager.getAdapter());
        return pager.getAdapter().getItemCount();
    }
}
