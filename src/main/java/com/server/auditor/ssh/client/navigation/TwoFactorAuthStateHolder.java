package com.server.auditor.ssh.client.navigation;

// How far the required two-factor set-up (RequireTwoFactorAuthActivity) got, shared by its steps for as long as
// the process lives (RequireTwoFactorAuthActivity.Companion.getHolderInstance()): the configure screen was shown,
// the authenticator app's install step was shown; cleared when the set-up ends.
public final class TwoFactorAuthStateHolder {
    private boolean configured;
    private boolean installed;

    public void markConfigured() {
        configured = true;
    }

    public void markInstalled() {
        installed = true;
    }

    public void clear() {
        configured = false;
        installed = false;
    }
}
