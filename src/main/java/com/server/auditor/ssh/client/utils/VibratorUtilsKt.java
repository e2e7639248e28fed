/*
 * Vibrates for the given milliseconds, using VibrationEffect on API 26 and later and the older
 * duration call below that.
 */
package com.server.auditor.ssh.client.utils;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public final class VibratorUtilsKt {

    public static final void vibrate(Vibrator vibrator, long milliseconds) {
        if (Build.VERSION.SDK_INT >= 26) {
            // -1 is VibrationEffect.DEFAULT_AMPLITUDE, so the device's default strength is used.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, -1));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
