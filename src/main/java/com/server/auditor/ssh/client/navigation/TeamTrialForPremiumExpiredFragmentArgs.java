/*
 * Parses the one required boolean argument of its screen from the navigation bundle.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

// The argument of TeamTrialForPremiumExpiredFragment (navArgs()): "is_owner_without_members_and_shared_groups", put by the action that opens it.
public class TeamTrialForPremiumExpiredFragmentArgs implements NavArgs {
    private final boolean value;

    private TeamTrialForPremiumExpiredFragmentArgs(boolean value) {
        this.value = value;
    }

    public static TeamTrialForPremiumExpiredFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(TeamTrialForPremiumExpiredFragmentArgs.class.getClassLoader());
        // Presence is checked first because getBoolean would quietly return false for a missing
        // key, which could not be told apart from a real false.
        if (!bundle.containsKey("is_owner_without_members_and_shared_groups")) {
            throw new IllegalArgumentException("Required argument \"is_owner_without_members_and_shared_groups\" is missing and does not have an android:defaultValue");
        }
        // A key that holds a non-boolean value also reads as false here.
        return new TeamTrialForPremiumExpiredFragmentArgs(bundle.getBoolean("is_owner_without_members_and_shared_groups"));
    }

    /**
     * Returns the is_owner_without_members_and_shared_groups flag under this getter name.
     */
    public boolean getScreenData() {
        return value;
    }
}
