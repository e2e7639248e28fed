/*
 * Reports whether the app holds a fingerprint or biometric permission, checking each one only from
 * the SDK level where it applies: 23 and up for fingerprint, 28 and up for biometric.
 */
package com.server.auditor.ssh.client.pincode;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.app.TermiusApplication;

public final class BiometricPermissions {
    private final int sdkLevel;

    public BiometricPermissions(int sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    private boolean hasBiometricPermission() {
        if (sdkLevel >= 28) {
            return ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_BIOMETRIC") == 0;
        }
        return false;
    }

    private boolean hasFingerprintPermission() {
        if (sdkLevel >= 23) {
            return ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_FINGERPRINT") == 0;
        }
        return false;
    }

    public boolean hasAnyBiometricPermission() {
        // The non-short-circuit OR runs both checks; on SDK 25, for example, only the fingerprint
        // check can return true.
        return hasFingerprintPermission() | hasBiometricPermission();
    }
}
