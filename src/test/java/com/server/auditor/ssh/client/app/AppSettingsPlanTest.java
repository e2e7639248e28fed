/*
 * Sets plan values on the AppSettings singleton through the setters that sync uses, then checks
 * the plan queries. Pro mode and the account type are both needed for premium. An expired account
 * type, an expired trial or "Free" each turn premium off. The last test checks that stopping the
 * PIN screen sets the application's lock request.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Plan flags come only from what sync stored; nothing stored passes no check. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsPlanTest {

    @Test
    public void aNewInstallHasNoPaidPlan() {
        AppSettings settings = AppSettings.getInstance();
        assertFalse(settings.isProMode());
        assertFalse(settings.isPremiumActive());
        assertFalse(settings.hasProAccess());
        assertFalse(settings.isTeamOwner());
    }

    @Test
    public void aPaidPlanStoredBySyncIsActiveUntilItExpiresOrTheUserLogsOut() {
        AppSettings settings = AppSettings.getInstance();
        settings.setAccountType("Premium");
        settings.setProMode(true);
        assertTrue(settings.isPremiumActive());
        // The premium LiveData is read only after the main looper runs its pending tasks.
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getPremiumLiveData().getValue());

        // "Premium expired" turns premium off while pro mode stays set.
        settings.setAccountType("Premium expired");
        assertFalse(settings.isPremiumActive());

        settings.setAccountType("Trial");
        assertTrue(settings.isPremiumActive());
        // "Trial" counts as premium until the trial is marked expired, which also clears pro mode.
        settings.setTrialExpired(true);
        assertFalse(settings.isProMode());
        assertFalse(settings.isPremiumActive());

        settings.setProMode(true);
        // Pro mode is set again, but "Free" keeps premium off.
        settings.setAccountType("Free");
        assertFalse(settings.isPremiumActive());
    }

    @Test
    public void proModeWithoutAStoredAccountTypeIsNotAPaidPlan() {
        AppSettings settings = AppSettings.getInstance();
        settings.setProMode(true);
        assertFalse(settings.isPremiumActive());
    }

    @Test
    public void stoppingThePinScreenAsksForThePinAtTheNextStart() {
        // The lock request is a static flag on the application class, read before and after
        // onPinScreenStopped.
        assertFalse(TermiusApplication.isLockRequested());
        AppSettings.getInstance().onPinScreenStopped();
        assertTrue(TermiusApplication.isLockRequested());
    }
}
