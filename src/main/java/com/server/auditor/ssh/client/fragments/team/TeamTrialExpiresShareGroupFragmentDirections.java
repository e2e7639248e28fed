/*
 * Builds the two navigation actions that leave the share-group trial screen. One leads to the
 * invite-members screen and carries a show-days flag and a day count; the other leads to the
 * group-was-shared screen and carries a group id. Each static factory creates a nested
 * NavDirections object whose private map holds the values, and NavController.navigate reads
 * getActionId for the route and getArguments for the Bundle. The bundle keys match those that
 * TeamTrialExpiresInviteMembersFragmentArgs and TeamTrialExpiresGroupWasSharedFragmentArgs read in
 * fromBundle, so renaming a key on one side makes the other throw IllegalArgumentException.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class TeamTrialExpiresShareGroupFragmentDirections {
    /**
     * Callers outside this class must go through this factory, as the nested constructor is
     * private.
     */
    public static ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment actionToTeamTrialExpiresInviteMembersFragment(boolean is_need_to_show_days_count, long days_until_expires) {
        return new ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment(is_need_to_show_days_count, days_until_expires);
    }

    public static ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment actionToTeamTrialExpiresGroupWasSharedFragment(long shared_group_id) {
        return new ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment(shared_group_id);
    }

    public static class ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment implements NavDirections {
        /**
         * Raw map from key to boxed Boolean or Long, filled once by the constructor and never
         * changed afterwards.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment(boolean is_need_to_show_days_count, long days_until_expires) {
            this.arguments.put("is_need_to_show_days_count", is_need_to_show_days_count);
            this.arguments.put("days_until_expires", days_until_expires);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            // A new Bundle is built on each call, so editing the result leaves the stored values
            // alone.
            Bundle __result = new Bundle();
            if (arguments.containsKey("is_need_to_show_days_count")) {
                boolean is_need_to_show_days_count = (Boolean) arguments.get("is_need_to_show_days_count");
                __result.putBoolean("is_need_to_show_days_count", is_need_to_show_days_count);
            }
            if (arguments.containsKey("days_until_expires")) {
                // The value is written with putLong, the type
                // TeamTrialExpiresInviteMembersFragmentArgs.fromBundle reads back with getLong; a
                // value of another type would read there as 0.
                long days_until_expires = (Long) arguments.get("days_until_expires");
                __result.putLong("days_until_expires", days_until_expires);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_teamTrialExpiresShareGroupFragment_to_teamTrialExpiresInviteMembersFragment;
        }

        @SuppressWarnings("unchecked")
        public boolean getIsNeedToShowDaysCount() {
            // Unboxes the stored Boolean; the constructor always sets the key, so this never sees
            // null.
            return (boolean) arguments.get("is_need_to_show_days_count");
        }

        @SuppressWarnings("unchecked")
        public long getDaysUntilExpires() {
            return (long) arguments.get("days_until_expires");
        }


        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment that = (ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment) object;
            // Presence is compared before values so the getters never unbox an entry held by only
            // one side.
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
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getIsNeedToShowDaysCount() ? 1 : 0);
            result = 31 * result + (int) (getDaysUntilExpires() ^ (getDaysUntilExpires() >>> 32));
            // Worked example: flag false and 2 days gives 31*1+0 = 31, then 31*31+2 = 963, then
            // 31*963 + actionId = 29853 + actionId.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Lists the action id, then both arguments in the order the constructor stores them.
            return "ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresInviteMembersFragment(actionId=" + getActionId() + "){" +
                    "isNeedToShowDaysCount=" + getIsNeedToShowDaysCount() +
                    ", daysUntilExpires=" + getDaysUntilExpires() +
                    "}";
        }
    }

    public static class ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment implements NavDirections {
        /**
         * Holds the single shared_group_id as a boxed Long; the constructor always sets it.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment(long shared_group_id) {
            this.arguments.put("shared_group_id", shared_group_id);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("shared_group_id")) {
                long shared_group_id = (Long) arguments.get("shared_group_id");
                // Written with putLong under shared_group_id, the same key and type that
                // TeamTrialExpiresGroupWasSharedFragmentArgs.fromBundle requires.
                __result.putLong("shared_group_id", shared_group_id);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_teamTrialExpiresShareGroupFragment_to_teamTrialExpiresGroupWasSharedFragment;
        }

        @SuppressWarnings("unchecked")
        public long getSharedGroupId() {
            // Unboxes the stored Long, which is never null since the constructor sets it.
            return (long) arguments.get("shared_group_id");
        }


        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment that = (ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment) object;
            if (arguments.containsKey("shared_group_id") != that.arguments.containsKey("shared_group_id")) {
                return false;
            }
            if (getSharedGroupId() != that.getSharedGroupId()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Worked example: id 10 gives 31+10 = 41, then 31*41 + actionId = 1271 + actionId; the
            // xor folds the high 32 bits of the id into the low ones.
            result = 31 * result + (int) (getSharedGroupId() ^ (getSharedGroupId() >>> 32));
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // The text shows the action id followed by the group id.
            return "ActionTeamTrialExpiresShareGroupFragmentToTeamTrialExpiresGroupWasSharedFragment(actionId=" + getActionId() + "){" +
                    "sharedGroupId=" + getSharedGroupId() +
                    "}";
        }
    }
}
