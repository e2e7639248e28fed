/*
 * Builds the two navigation actions that lead away from the expired-subscription start screen,
 * each carrying one required boolean. A static factory creates a nested NavDirections object whose
 * private map holds the flag under its snake_case key. getActionId names the navigation action and
 * getArguments copies the map into a fresh Bundle; these are the two pieces NavController.navigate
 * reads. equals, hashCode and toString combine the stored flag with the action id, so two
 * directions match only when both agree.
 */
package com.server.auditor.ssh.client.fragments.team;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class ExpiredSubscriptionStartFragmentDirections {
    /**
     * Callers outside this class get an instance through this factory, since the nested
     * constructor is private; the flag reaches the next screen under the key "show_basic_plan".
     */
    public static ActionToTermiusTrialExpiredFragment actionToTermiusTrialExpiredFragment(boolean show_basic_plan) {
        return new ActionToTermiusTrialExpiredFragment(show_basic_plan);
    }

    public static ActionToTeamTrialForPremiumExpiredFragment actionToTeamTrialForPremiumExpiredFragment(boolean is_owner_without_members_and_shared_groups) {
        return new ActionToTeamTrialForPremiumExpiredFragment(is_owner_without_members_and_shared_groups);
    }

    public static class ActionToTermiusTrialExpiredFragment implements NavDirections {
        /**
         * Raw map from argument key to boxed Boolean; the constructor fills its one key and
         * nothing removes it, so every presence check below passes.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionToTermiusTrialExpiredFragment(boolean show_basic_plan) {
            this.arguments.put("show_basic_plan", show_basic_plan);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            // A new Bundle is built on each call, so a caller that edits the returned bundle
            // leaves the stored flag untouched.
            Bundle __result = new Bundle();
            if (arguments.containsKey("show_basic_plan")) {
                boolean show_basic_plan = (Boolean) arguments.get("show_basic_plan");
                __result.putBoolean("show_basic_plan", show_basic_plan);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_expiredSubscriptionStartFragment_to_termiusTrialExpiredFragment;
        }

        @SuppressWarnings("unchecked")
        public boolean getShowBasicPlan() {
            // The cast unboxes the stored Boolean; it would throw NullPointerException on a
            // missing key, which the constructor rules out.
            return (boolean) arguments.get("show_basic_plan");
        }


        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionToTermiusTrialExpiredFragment that = (ActionToTermiusTrialExpiredFragment) object;
            // Key presence is compared before the values so the getters never unbox an entry that
            // only one side holds.
            if (arguments.containsKey("show_basic_plan") != that.arguments.containsKey("show_basic_plan")) {
                return false;
            }
            if (getShowBasicPlan() != that.getShowBasicPlan()) {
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
            // Worked example: a true flag gives 31*1+1 = 32, then 31*32 + actionId = 992 +
            // actionId; a false flag gives 961 + actionId.
            result = 31 * result + (getShowBasicPlan() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionExpiredSubscriptionStartFragmentToTermiusTrialExpiredFragment(actionId=" + getActionId() + "){" +
                    "showBasicPlan=" + getShowBasicPlan() +
                    "}";
        }
    }

    /**
     * Same shape as the action above, but it stores is_owner_without_members_and_shared_groups and
     * returns a different action id; because equals compares getClass, instances of the two
     * classes never compare equal.
     */
    public static class ActionToTeamTrialForPremiumExpiredFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionToTeamTrialForPremiumExpiredFragment(boolean is_owner_without_members_and_shared_groups) {
            this.arguments.put("is_owner_without_members_and_shared_groups", is_owner_without_members_and_shared_groups);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Always true here, as the private constructor stores the flag; the check keeps the
            // bundle free of keys that were never set.
            if (arguments.containsKey("is_owner_without_members_and_shared_groups")) {
                boolean is_owner_without_members_and_shared_groups = (Boolean) arguments.get("is_owner_without_members_and_shared_groups");
                __result.putBoolean("is_owner_without_members_and_shared_groups", is_owner_without_members_and_shared_groups);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_expiredSubscriptionStartFragment_to_teamTrialForPremiumExpiredFragment;
        }

        @SuppressWarnings("unchecked")
        public boolean getIsOwnerWithoutMembersAndSharedGroups() {
            return (boolean) arguments.get("is_owner_without_members_and_shared_groups");
        }


        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionToTeamTrialForPremiumExpiredFragment that = (ActionToTeamTrialForPremiumExpiredFragment) object;
            if (arguments.containsKey("is_owner_without_members_and_shared_groups") != that.arguments.containsKey("is_owner_without_members_and_shared_groups")) {
                return false;
            }
            if (getIsOwnerWithoutMembersAndSharedGroups() != that.getIsOwnerWithoutMembersAndSharedGroups()) {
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
            // The flag comes first, then the action id: true with action id A gives 31*32 + A =
            // 992 + A.
            result = 31 * result + (getIsOwnerWithoutMembersAndSharedGroups() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionExpiredSubscriptionStartFragmentToTeamTrialForPremiumExpiredFragment(actionId=" + getActionId() + "){" +
                    "isOwnerWithoutMembersAndSharedGroups=" + getIsOwnerWithoutMembersAndSharedGroups() +
                    "}";
        }
    }
}
