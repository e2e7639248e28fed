/*
 * Holds the one required long days_until_expires for the manage-plan screen. fromBundle reads it
 * from a navigation Bundle and throws if it is absent, and the nested builder takes it directly.
 * toBundle writes it back under the same key, so fromBundle(toBundle()) gives an equal object.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamTrialExpiresManagePlanFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private TeamTrialExpiresManagePlanFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private TeamTrialExpiresManagePlanFragmentArgs(HashMap argumentsMap) {
        // putAll copies the builder's entry, so this object does not share the builder's map.
        arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static TeamTrialExpiresManagePlanFragmentArgs fromBundle(Bundle bundle) {
        TeamTrialExpiresManagePlanFragmentArgs __result = new TeamTrialExpiresManagePlanFragmentArgs();
        // Sets this class's loader before reading; a null bundle throws NullPointerException here.
        bundle.setClassLoader(TeamTrialExpiresManagePlanFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("days_until_expires")) {
            long days_until_expires;
            // Bundle.getLong yields 0 if the key holds a non-long value, so such an entry reads as
            // 0 rather than failing.
            days_until_expires = bundle.getLong("days_until_expires");
            __result.arguments.put("days_until_expires", days_until_expires);
        } else {
            // Only a wholly absent key throws; there is no default for this argument.
            throw new IllegalArgumentException("Required argument \"days_until_expires\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public long getDaysUntilExpires() {
        return (long) arguments.get("days_until_expires");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Always true, as every creation path stores the key.
        if (arguments.containsKey("days_until_expires")) {
            long days_until_expires = (Long) arguments.get("days_until_expires");
            __result.putLong("days_until_expires", days_until_expires);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TeamTrialExpiresManagePlanFragmentArgs that = (TeamTrialExpiresManagePlanFragmentArgs) object;
        if (arguments.containsKey("days_until_expires") != that.arguments.containsKey("days_until_expires")) {
            return false;
        }
        if (getDaysUntilExpires() != that.getDaysUntilExpires()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: 7 days gives 31+7 = 38; -1 has all 64 bits set, the two halves cancel to 0, and
        // the result is 31.
        result = 31 * result + (int) (getDaysUntilExpires() ^ (getDaysUntilExpires() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialExpiresManagePlanFragmentArgs{" +
                "daysUntilExpires=" + getDaysUntilExpires() +
                "}";
    }

    public static class TeamTrialExpiresManagePlanFragmentArgsBuilder {
        private final HashMap arguments = new HashMap();

        /**
         * The count is fixed at construction and there are no setters, so repeated build calls
         * give equal objects.
         */
        @SuppressWarnings("unchecked")
        public TeamTrialExpiresManagePlanFragmentArgsBuilder(long days_until_expires) {
            this.arguments.put("days_until_expires", days_until_expires);
        }

        @SuppressWarnings("unchecked")
        public TeamTrialExpiresManagePlanFragmentArgs build() {
            TeamTrialExpiresManagePlanFragmentArgs result = new TeamTrialExpiresManagePlanFragmentArgs(arguments);
            return result;
        }
    }
}
