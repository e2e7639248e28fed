package com.server.auditor.ssh.client.app.changepassword;

import android.app.KeyguardManager;
import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.pincode.PinLockManager;

/**
 * Whether the app and the device are locked: the home-screen shortcuts to hosts are offered only while
 * the app has a PIN (or fingerprint) lock and the device a secure screen lock.
 */
public final class ScreenLockChecker {

    private ScreenLockChecker() {
    }

    public static boolean isAnyPinDisabled(Context context) {
        return !new PinLockManager().hasAnyLock(AppSettings.getInstance().getKeyValueStorage());
    }

    public static boolean isScreenLockDisabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager == null || !keyguardManager.isDeviceSecure();
    }
}
