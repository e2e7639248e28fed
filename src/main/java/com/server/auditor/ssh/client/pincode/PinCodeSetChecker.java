/*
 * Treats a PIN as set exactly when app settings return a non-null PIN code; the content is not
 * checked.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.app.AppSettings;

public final class PinCodeSetChecker {
    private final AppSettings termiusStorage;

    public PinCodeSetChecker(AppSettings termiusStorage) {
        this.termiusStorage = termiusStorage;
    }

    public final boolean isPinCodeSet() {
        return this.termiusStorage.getPinCode() != null;
    }
}
