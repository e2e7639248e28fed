/*
 * Holds the two required values for the share-group screen: the boolean is_need_invite_members and
 * the long days_until_expires. fromBundle reads both from a navigation Bundle and throws on the
 * first missing key, and the nested builder takes both directly. toBundle writes them back under
 * the same keys, so a round trip through toBundle and fromBundle gives an equal object. equals and
 * hashCode consider the flag first and the day count second.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamTrialExpiresShareGroupFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private TeamTrialExpiresShareGroupFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private TeamTrialExpiresShareGroupFragmentArgs(HashMap argumentsMap) {
        // putAll copies the builder's entries, so the new object keeps its own map.
        arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static TeamTrialExpiresShareGroupFragmentArgs fromBundle(Bundle bundle) {
        TeamTrialExpiresShareGroupFragmentArgs __result = new TeamTrialExpiresShareGroupFragmentArgs();
        // Sets this class's loader on the bundle before reading; a null bundle throws
        // NullPointerException here.
        bundle.setClassLoader(TeamTrialExpiresShareGroupFragmentArgs.class.getClassLoader());
        // is_need_invite_members is checked first, so when both keys are absent the exception
        // names it.
        if (bundle.containsKey("is_need_invite_members")) {
            boolean is_need_invite_members;
            // Bundle.getBoolean gives false if the key holds another type, so a mistyped entry
            // reads as false.
            is_need_invite_members = bundle.getBoolean("is_need_invite_members");
            __result.arguments.put("is_need_invite_members", is_need_invite_members);
        } else {
            throw new IllegalArgumentException("Required argument \"is_need_invite_members\" is missing and does not have an android:defaultValue");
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
        // Unboxes the stored Long; every creation path sets the key, so the value is never null.
        return (long) arguments.get("days_until_expires");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsNeedInviteMembers() {
        return (boolean) arguments.get("is_need_invite_members");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Keys are written with the same names fromBundle reads, which is what makes the round
        // trip work.
        if (arguments.containsKey("is_need_invite_members")) {
            boolean is_need_invite_members = (Boolean) arguments.get("is_need_invite_members");
            __result.putBoolean("is_need_invite_members", is_need_invite_members);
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
        TeamTrialExpiresShareGroupFragmentArgs that = (TeamTrialExpiresShareGroupFragmentArgs) object;
        // Presence is compared before values so neither getter unboxes an entry present on only
        // one side.
        if (arguments.containsKey("is_need_invite_members") != that.arguments.containsKey("is_need_invite_members")) {
            return false;
        }
        if (getIsNeedInviteMembers() != that.getIsNeedInviteMembers()) {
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
        result = 31 * result + (getIsNeedInviteMembers() ? 1 : 0);
        // Worked example: flag false and 14 days gives 31*1+0 = 31, then 31*31 + 14 = 975.
        result = 31 * result + (int) (getDaysUntilExpires() ^ (getDaysUntilExpires() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialExpiresShareGroupFragmentArgs{" +
                "isNeedInviteMembers=" + getIsNeedInviteMembers() +
                ", daysUntilExpires=" + getDaysUntilExpires() +
                "}";
    }

    /**
     * Both values are required by the constructor and there are no setters, so each build call
     * returns a separate but equal args object.
     */
    public static class TeamTrialExpiresShareGroupFragmentArgsBuilder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public TeamTrialExpiresShareGroupFragmentArgsBuilder(boolean is_need_invite_members, long days_until_expires) {
            this.arguments.put("is_need_invite_members", is_need_invite_members);
            this.arguments.put("days_until_expires", days_until_expires);
        }

        @SuppressWarnings("unchecked")
        public TeamTrialExpiresShareGroupFragmentArgs build() {
            TeamTrialExpiresShareGroupFragmentArgs result = new TeamTrialExpiresShareGroupFragmentArgs(arguments);
            return result;
        }
    }
}
