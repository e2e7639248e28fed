/*
 * Reads its screen's one required token from the navigation bundle and holds it.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

// The argument of RequireTwoFactorAuthPhoneNumberFragment (navArgs()): "token", put by the action that opens it.
public class PhoneNumberFragmentArgs implements NavArgs {
    private final String value;

    private PhoneNumberFragmentArgs(String value) {
        this.value = value;
    }

    public static PhoneNumberFragmentArgs fromBundle(Bundle bundle) {
        // Set before reading so that values in the bundle are unparcelled with this app's class
        // loader.
        bundle.setClassLoader(PhoneNumberFragmentArgs.class.getClassLoader());
        if (!bundle.containsKey("token")) {
            throw new IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue");
        }
        // A key that is present but mapped to null yields a null token; only a missing key throws.
        return new PhoneNumberFragmentArgs(bundle.getString("token"));
    }

    public String getToken() {
        return value;
    }
}
