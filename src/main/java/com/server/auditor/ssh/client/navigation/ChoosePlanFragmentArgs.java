/*
 * Reads its single boolean navigation argument out of a Bundle. A bundle without the key is
 * refused instead of falling back to a default.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

// The argument of ChoosePlanFragment (navArgs()): "show_basic_plan", whether the free plan is among the
// choices (put by ExpiredSubscriptionStartFragmentDirections).
public class ChoosePlanFragmentArgs implements NavArgs {
    private final boolean launchParams;

    private ChoosePlanFragmentArgs(boolean launchParams) {
        this.launchParams = launchParams;
    }

    public static ChoosePlanFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(ChoosePlanFragmentArgs.class.getClassLoader());
        // This check is needed because getBoolean returns false for a missing key, which would
        // look the same as an explicit false.
        if (!bundle.containsKey("show_basic_plan")) {
            throw new IllegalArgumentException("Required argument \"show_basic_plan\" is missing and does not have an android:defaultValue");
        }
        return new ChoosePlanFragmentArgs(bundle.getBoolean("show_basic_plan"));
    }

    /**
     * Returns the value read from "show_basic_plan".
     */
    public boolean getLaunchParams() {
        return launchParams;
    }
}
