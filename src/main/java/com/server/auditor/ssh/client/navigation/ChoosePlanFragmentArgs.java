package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

// The argument of ChoosePlanFragment (navArgs()): "launchParams", whether the free plan is among the
// choices, put by TermiusTrialExpiredActivity.
public class ChoosePlanFragmentArgs implements NavArgs {
    private final boolean launchParams;

    private ChoosePlanFragmentArgs(boolean launchParams) {
        this.launchParams = launchParams;
    }

    public static ChoosePlanFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(ChoosePlanFragmentArgs.class.getClassLoader());
        if (!bundle.containsKey("launchParams")) {
            throw new IllegalArgumentException("Required argument \"launchParams\" is missing and does not have an android:defaultValue");
        }
        return new ChoosePlanFragmentArgs(bundle.getBoolean("launchParams"));
    }

    public boolean getLaunchParams() {
        return launchParams;
    }
}
