/*
 * Holds the two required values for the invite-members screen: the boolean
 * is_need_to_show_days_count and the long days_until_expires. Instances come either from
 * fromBundle, which reads a navigation Bundle and throws if a key is missing, or from the nested
 * builder, which takes both values at once. toBundle writes them back under the same keys, so
 * fromBundle(toBundle()) gives an equal object. equals and hashCode look at the flag first, then
 * the day count.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamTrialExpiresInviteMembersFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private TeamTrialExpiresInviteMembersFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private TeamTrialExpiresInviteMembersFragmentArgs(HashMap argumentsMap) {
        // putAll copies the builder's entries into this object's own map, so the two never share a
        // map.
        arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static TeamTrialExpiresInviteMembersFragmentArgs fromBundle(Bundle bundle) {
        TeamTrialExpiresInviteMembersFragmentArgs __result = new TeamTrialExpiresInviteMembersFragmentArgs();
        // Sets this class's loader on the bundle before the reads below; a null bundle throws
        // NullPointerException here.
        bundle.setClassLoader(TeamTrialExpiresInviteMembersFragmentArgs.class.getClassLoader());
        // Keys are checked in this order, so with both absent the exception names
        // is_need_to_show_days_count.
        if (bundle.containsKey("is_need_to_show_days_count")) {
            boolean is_need_to_show_days_count;
            // Bundle.getBoolean yields false when the key holds a value of another type, so a
            // mistyped entry is read as false rather than rejected.
            is_need_to_show_days_count = bundle.getBoolean("is_need_to_show_days_count");
            __result.arguments.put("is_need_to_show_days_count", is_need_to_show_days_count);
        } else {
            throw new IllegalArgumentException("Required argument \"is_need_to_show_days_count\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("days_until_expires")) {
            long days_until_expires;
            days_until_expires = bundle.getLong("days_until_expires");
            __result.arguments.put("days_until_expires", days_until_expires);
        } else {
            throw new IllegalArgumentException("Required argument \"days_until_expires\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public long getDaysUntilExpires() {
        // The cast unboxes the stored Long; both fromBundle and the builder set the key, so it is
        // never null here.
        return (long) arguments.get("days_until_expires");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsNeedToShowDaysCount() {
        return (boolean) arguments.get("is_need_to_show_days_count");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Both keys are set by every creation path, so in practice both entries are always
        // written.
        if (arguments.containsKey("is_need_to_show_days_count")) {
            boolean is_need_to_show_days_count = (Boolean) arguments.get("is_need_to_show_days_count");
            __result.putBoolean("is_need_to_show_days_count", is_need_to_show_days_count);
        }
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
        TeamTrialExpiresInviteMembersFragmentArgs that = (TeamTrialExpiresInviteMembersFragmentArgs) object;
        if (arguments.containsKey("is_need_to_show_days_count") != that.arguments.containsKey("is_need_to_show_days_count")) {
            return false;
        }
        if (getIsNeedToShowDaysCount() != that.getIsNeedToShowDaysCount()) {
            return false;
        }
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
        result = 31 * result + (getIsNeedToShowDaysCount() ? 1 : 0);
        // Worked example: flag true and 3 days gives 31*1+1 = 32, then 31*32 + 3 = 995.
        result = 31 * result + (int) (getDaysUntilExpires() ^ (getDaysUntilExpires() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialExpiresInviteMembersFragmentArgs{" +
                "isNeedToShowDaysCount=" + getIsNeedToShowDaysCount() +
                ", daysUntilExpires=" + getDaysUntilExpires() +
                "}";
    }

    /**
     * The constructor requires both values and there are no setters, so each build call yields a
     * separate but equal args object.
     */
    public static class TeamTrialExpiresInviteMembersFragmentArgsBuilder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public TeamTrialExpiresInviteMembersFragmentArgsBuilder(boolean is_need_to_show_days_count, long days_until_expires) {
            this.arguments.put("is_need_to_show_days_count", is_need_to_show_days_count);
            this.arguments.put("days_until_expires", days_until_expires);
        }

        @SuppressWarnings("unchecked")
        public TeamTrialExpiresInviteMembersFragmentArgs build() {
            TeamTrialExpiresInviteMembersFragmentArgs result = new TeamTrialExpiresInviteMembersFragmentArgs(arguments);
            return result;
        }
    }
}
