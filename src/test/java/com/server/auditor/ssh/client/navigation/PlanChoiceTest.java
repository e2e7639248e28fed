package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plan choice: opened on an expiry it offers the free plan beside premium and team; opened on the
 * user's request (a source given) it offers only the paid plans.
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
