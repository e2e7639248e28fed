/*
 * Reads the required long shared_group_id out of a navigation arguments Bundle and keeps it in a
 * holder with no setters. Instances come only from fromBundle, since the constructor is private
 * and there is no builder or toBundle. getSharedGroupId returns the value, and equals, hashCode
 * and toString all derive from it.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamTrialExpiresGroupWasSharedFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private TeamTrialExpiresGroupWasSharedFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static TeamTrialExpiresGroupWasSharedFragmentArgs fromBundle(Bundle bundle) {
        TeamTrialExpiresGroupWasSharedFragmentArgs __result = new TeamTrialExpiresGroupWasSharedFragmentArgs();
        // Points the bundle at this class's loader before any read; a null bundle throws
        // NullPointerException here.
        bundle.setClassLoader(TeamTrialExpiresGroupWasSharedFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("shared_group_id")) {
            long shared_group_id;
            shared_group_id = bundle.getLong("shared_group_id");
            __result.arguments.put("shared_group_id", shared_group_id);
        } else {
            // A missing key fails at once rather than silently reading as 0.
            throw new IllegalArgumentException("Required argument \"shared_group_id\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public long getSharedGroupId() {
        return (long) arguments.get("shared_group_id");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TeamTrialExpiresGroupWasSharedFragmentArgs that = (TeamTrialExpiresGroupWasSharedFragmentArgs) object;
        if (arguments.containsKey("shared_group_id") != that.arguments.containsKey("shared_group_id")) {
            return false;
        }
        if (getSharedGroupId() != that.getSharedGroupId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the 64-bit id into an int: id 5 gives 31+5 = 36, while 2^32 folds to 1 and gives
        // 32.
        result = 31 * result + (int) (getSharedGroupId() ^ (getSharedGroupId() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialExpiresGroupWasSharedFragmentArgs{" +
                "sharedGroupId=" + getSharedGroupId() +
                "}";
    }

}
