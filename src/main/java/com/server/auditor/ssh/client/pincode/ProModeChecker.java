/*
 * Reads the pro-mode flag from app settings; BiometricUnlockAvailability needs it to be true
 * before biometric unlock is offered.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.app.AppSettings;

public final class ProModeChecker {
    private final AppSettings termiusStorage;

    public ProModeChecker(AppSettings termiusStorage) {
        this.termiusStorage = termiusStorage;
    }

    public final boolean isProMode() {
        return this.termiusStorage.isProMode();
    }
}
