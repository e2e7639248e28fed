/*
 * Parses and holds the one required token argument of its screen from the navigation bundle.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

// The argument of RequireTwoFactorAuthTokenFragment (navArgs()): "token", put by the action that opens it.
public class RequireTwoFactorAuthTokenFragmentArgs implements NavArgs {
    private final String value;

    private RequireTwoFactorAuthTokenFragmentArgs(String value) {
        this.value = value;
    }

    public static RequireTwoFactorAuthTokenFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(RequireTwoFactorAuthTokenFragmentArgs.class.getClassLoader());
        // Checked before reading because getString returns null both for a missing key and for one
        // holding null. A missing key throws with the key named.
        if (!bundle.containsKey("token")) {
            throw new IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue");
        }
        return new RequireTwoFactorAuthTokenFragmentArgs(bundle.getString("token"));
    }

    public String getToken() {
        // May be null when the bundle held the key with a null value.
        return value;
    }
}
