package com.server.auditor.ssh.client.navigation;

// The state of the required two-factor set-up (RequireTwoFactorAuthActivity) that its steps share; the one
// instance lives as long as the process (RequireTwoFactorAuthActivity.Companion.getHolderInstance()).
// Nothing in the steps keeps state here yet.
public final class TwoFactorAuthStateHolder {
}
