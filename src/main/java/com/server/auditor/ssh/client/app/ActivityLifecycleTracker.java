/*
 * Counts started activities, excluding the splash screen, to detect when the app enters and leaves
 * the foreground. A start from a count of zero notifies analytics, resets a string setting to
 * empty and enforces the PIN lock. Later starts only refresh the unlock time. When the count falls
 * back to zero, the disabled lock is cleared. Splash activities only set a static created flag on
 * the application class.
 */
package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.pincode.PinLockManager;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    // Started activities, not counting the splash screen.
    private int startedActivityCount;

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof SplashScreenActivity) {
            // This static flag on the application class records that a splash screen has been
            // created at least once.
            TermiusApplication.splashScreenCreated = true;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        if (activity instanceof SplashScreenActivity) {
            return;
        }
        // Example: with a count of 0, the first visible activity takes the foreground path. With a
        // count of 1, a second activity only updates the unlock time, and that update is skipped
        // when the activity is the PIN screen.
        int i = this.startedActivityCount;
        if (i == 0) {
            AnalyticsTracker.getInstance().onAppForegrounded();
            AppSettings.getInstance().getStringSetting().setValue("");
            new PinLockManager().enforceLock(activity);
        } else if (!(activity instanceof PinScreenActivity)) {
            new PinLockManager().updateUnlockTime(activity);
        }
        this.startedActivityCount = i + 1;
        // Foreground state is set on every counted start, not only the first.
        TermiusApplication.setInBackground(false);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        if (activity instanceof SplashScreenActivity) {
            return;
        }
        // The count is decremented before the check, so the stop of the last counted activity sees
        // zero.
        int i = this.startedActivityCount - 1;
        this.startedActivityCount = i;
        if (i == 0) {
            new PinLockManager().clearDisabledLock(activity);
            // AppSettings hears about the PIN screen stopping only when it was the last counted
            // activity.
            if (activity instanceof PinScreenActivity) {
                AppSettings.getInstance().onPinScreenStopped();
            }
        }
    }
}
