/*
 * Builds a new LockTimer for each call over the same secure storage from AppSettings, so each
 * check reads what earlier calls stored rather than state held in one object. The tests allow
 * screenshots with a timer value, a duration and an end time in wall-clock milliseconds. They then
 * check that a past end, or blockScreenShots, leaves screenshots blocked.
 */
package com.server.auditor.ssh.client.app.interactor.screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.time.TimeProvider;
import com.valmenex.terminal.utils.TerminalLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screenshots stay blocked unless allowed, and only until the allowance ends by the wall clock. */
@RunWith(RobolectricTestRunner.class)
public class LockTimerTest {

    private static LockTimer timer() {
        return new LockTimer(AppSettings.getInstance().getSecureStorage(), TerminalLog.INSTANCE, TimeProvider.INSTANCE);
    }

    @Test
    public void screenshotsAreAllowedOnlyUntilTheTimerEnds() {
        // With nothing stored yet, screenshots count as blocked.
        assertTrue(timer().isScreenShotsBlocked());

        long now = System.currentTimeMillis();
        // 900_000 ms is fifteen minutes, and the end is set that far after now.
        timer().allowScreenShots("15", 900_000L, now + 900_000L);
        assertFalse(timer().isScreenShotsBlocked());
        assertEquals("15", timer().getTimerValue());
        assertEquals(String.valueOf(now + 900_000L), timer().getAllowUntilSystemTime());

        // An end one millisecond in the past already counts as expired, so screenshots are blocked
        // again.
        timer().allowScreenShots("15", 0L, now - 1);
        assertTrue(timer().isScreenShotsBlocked());
    }

    @Test
    public void blockingEndsAnAllowance() {
        timer().allowScreenShots("60", 3_600_000L, System.currentTimeMillis() + 3_600_000L);

        timer().blockScreenShots();

        assertTrue(timer().isScreenShotsBlocked());
        // Blocking also clears the stored timer value to an empty string.
        assertEquals("", timer().getTimerValue());
    }
}
