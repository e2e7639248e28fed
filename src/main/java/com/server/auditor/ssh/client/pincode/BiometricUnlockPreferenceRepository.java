package com.server.auditor.ssh.client.pincode;

/** Whether the user turned biometric unlock on in the security settings. */
public interface BiometricUnlockPreferenceRepository {
    boolean isEnabled();
}
