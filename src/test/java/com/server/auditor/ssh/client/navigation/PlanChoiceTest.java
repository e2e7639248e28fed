package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

/**
 * The plan choice: opened on an expiry it offers the free plan beside premium and team; opened on the
 * user's request (a source given) it offers only the paid plans. Its team creation invites whoever sets
 * the new team up.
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
    public void theTeamCreationInvitesWhoSetsTheTeamUpAndSaysSo() throws Exception {
        account.signInWithKeysAndSync("Team", "Ops");
        // as the plan choice's "Create a new team" opens it, for a result
        TeamCreationActivity screen = Robolectric.buildActivity(TeamCreationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamCreationActivity.class)).setup().get();
        screen.findViewById(R.id.send_invite_button).performClick(); // no e-mail yet: nothing happens
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.managers_email_field)).setText("lead@example.com");
        screen.findViewById(R.id.send_invite_button).performClick();

        assertTrue(SignedInAccount.idleMainLooperUntil(() -> screen.findViewById(R.id.we_ve_sent_instructions) != null));
        assertEquals(screen.getString(R.string.we_ve_sent_instructions_to) + "\nlead@example.com",
                ((TextView) screen.findViewById(R.id.we_ve_sent_instructions)).getText().toString());
        assertEquals(List.of("lead@example.com"), account.server.pendingInvitations(SignedInAccount.TOKEN));
        screen.findViewById(R.id.return_to_termius_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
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
