/*
 * Decides whether biometric unlock may be offered by combining the SDK level, pro mode, granted
 * permissions, the biometric manager's answer and the user's preference.
 */
package com.server.auditor.ssh.client.pincode;

import androidx.biometric.BiometricManager;

public final class BiometricUnlockAvailability {
    private final BiometricPermissions biometricPermissions;
    private final BiometricUnlockPreferenceRepository biometricUnlockPreference;
    private final BiometricManager biometricManager;
    private final int sdkLevel;
    private final ProModeChecker proModeRepository;

    public BiometricUnlockAvailability(int sdkLevel, BiometricPermissions biometricPermissionsRepository, BiometricUnlockPreferenceRepository biometricUnlockPreferenceRepository, BiometricManager biometricManager, ProModeChecker isProModeRepository) {
        this.sdkLevel = sdkLevel;
        this.biometricPermissions = biometricPermissionsRepository;
        this.biometricUnlockPreference = biometricUnlockPreferenceRepository;
        this.biometricManager = biometricManager;
        this.proModeRepository = isProModeRepository;
    }

    public final boolean isBiometricUnlockAvailable() {
        // Below SDK 23 none of the other checks runs.
        if (sdkLevel < 23) {
            return false;
        }

        boolean isProMode = proModeRepository.isProMode();
        // 255 requests weak biometric authenticators.
        boolean hasPermission = biometricPermissions.hasAnyBiometricPermission()
            && biometricManager.canAuthenticate(255) == 0;
        boolean isEnabled = biometricUnlockPreference.isEnabled();

        // All three must hold: a pro user with working hardware but the preference turned off
        // still gets false.
        return isProMode && hasPermission && isEnabled;
    }
}
