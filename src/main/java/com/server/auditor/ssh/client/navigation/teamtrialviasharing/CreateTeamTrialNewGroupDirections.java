/*
 * Builds the navigation action that leads from the new-group step of the team trial flow to the
 * company details step, carrying four arguments. A static factory is the only way to get an
 * action, because the constructor is private. The constructor rejects null strings and stores
 * every value in a map under a literal key. getArguments copies that map into a Bundle for the
 * navigation library. equals, hashCode and toString read the same values back through the typed
 * getters, together with the fixed action id.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class CreateTeamTrialNewGroupDirections {

    /**
     * A null sharingKey or groupNameKey makes this throw IllegalArgumentException, so no action
     * exists without both strings.
     */
    public static ToCompanyDetailsAction ActionCreateTeamTrialNewGroupToCreateTeamTrialCompanyDetails(
            String sharingKey, long sharingGroupId, String groupNameKey,
            boolean isExistingGroupForHost) {
        return new ToCompanyDetailsAction(sharingKey, sharingGroupId, groupNameKey, isExistingGroupForHost);
    }

    public static class ToCompanyDetailsAction implements NavDirections {

        /**
         * Raw map from argument key to boxed value. The same keys are written into the Bundle, so
         * the receiving screen must read "sharing_key", "sharingGroupId", "groupNameKey" and
         * "isExistingGroupForHost" spelled exactly like this.
         */
        private final HashMap arguments = new HashMap();

        private ToCompanyDetailsAction(String sharingKey, long sharingGroupId,
                                       String groupNameKey, boolean isExistingGroupForHost) {
            // Only the two strings need null checks. The long and the boolean are primitives, and
            // they are boxed to Long and Boolean when put into the map.
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a " +
                        "null value.");
            }
            this.arguments.put("sharing_key", sharingKey);
            // Stored as a boxed Long, which is why getSharingGroupId and getArguments cast back to
            // Long before unboxing.
            this.arguments.put("sharingGroupId", sharingGroupId);
            if (groupNameKey == null) {
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was " +
                        "passed a null value.");
            }
            this.arguments.put("groupNameKey", groupNameKey);
            this.arguments.put("isExistingGroupForHost", isExistingGroupForHost);
        }

        @Override
        public Bundle getArguments() {
            // The constructor always stores all four keys, so each containsKey test below holds.
            // The Bundle therefore always gets four entries, typed string, long, string and
            // boolean.
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("sharing_key")) {
                String sharingKey = (String) this.arguments.get("sharing_key");
                __outBundle.putString("sharing_key", sharingKey);
            }
            if (this.arguments.containsKey("sharingGroupId")) {
                long sharingGroupId = ((Long) this.arguments.get("sharingGroupId"));
                __outBundle.putLong("sharingGroupId", sharingGroupId);
            }
            if (this.arguments.containsKey("groupNameKey")) {
                String groupNameKey = (String) this.arguments.get("groupNameKey");
                __outBundle.putString("groupNameKey", groupNameKey);
            }
            if (this.arguments.containsKey("isExistingGroupForHost")) {
                boolean isExistingGroupForHost = (Boolean) this.arguments.get("isExistingGroupForHost");
                __outBundle.putBoolean("isExistingGroupForHost", isExistingGroupForHost);
            }
            return __outBundle;
        }

        public String getSharingKey() {
            return (String) arguments.get("sharing_key");
        }

        /**
         * Unboxing cannot hit null here, because the constructor always stores a value for this
         * key.
         */
        public long getSharingGroupId() {
            return (Long) arguments.get("sharingGroupId");
        }

        public String getGroupNameKey() {
            return (String) arguments.get("groupNameKey");
        }

        public boolean isExistingGroupForHost() {
            return (Boolean) arguments.get("isExistingGroupForHost");
        }

        /**
         * Compares key presence, then each value, then the action id. getActionId returns one
         * constant, so two actions are equal exactly when their four arguments match.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ToCompanyDetailsAction that = (ToCompanyDetailsAction) object;
            if (arguments.containsKey("sharing_key") != that.arguments.containsKey("sharing_key")) {
                return false;
            }
            if (getSharingKey() != null ? !getSharingKey().equals(that.getSharingKey()) :
                    that.getSharingKey() != null) {
                return false;
            }
            if (arguments.containsKey("sharingGroupId") != that.arguments.containsKey("sharingGroupId")) {
                return false;
            }
            if (getSharingGroupId() != that.getSharingGroupId()) {
                return false;
            }
            if (arguments.containsKey("groupNameKey") != that.arguments.containsKey("groupNameKey")) {
                return false;
            }
            if (getGroupNameKey() != null ? !getGroupNameKey().equals(that.getGroupNameKey()) :
                    that.getGroupNameKey() != null) {
                return false;
            }
            if (arguments.containsKey("isExistingGroupForHost") !=
                    that.arguments.containsKey("isExistingGroupForHost")) {
                return false;
            }
            if (isExistingGroupForHost() != that.isExistingGroupForHost()) {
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
            result = 31 * result + (getSharingKey() != null ? getSharingKey().hashCode() : 0);
            // Folds the 64-bit id into 32 bits by XOR of its two halves. For example, 5 gives 5,
            // while for -1 the halves cancel and give 0.
            result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
            result = 31 * result + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0);
            result = 31 * result + (isExistingGroupForHost() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialNewGroupToCreateTeamTrialCompanyDetails(actionId=" + getActionId() + "){" +
                    "sharingKey=" + getSharingKey() +
                    ", sharingGroupId=" + getSharingGroupId() +
                    ", groupNameKey=" + getGroupNameKey() +
                    ", isExistingGroupForHost=" + isExistingGroupForHost() +
                    "}";
        }

        /**
         * Resource id of the navigation-graph action this object triggers; it is the same for
         * every instance, so it never makes two actions differ.
         */
        @Override
        public int getActionId() {
            return R.id.action_createTeamTrialNewGroup_to_createTeamTrialCompanyDetails;
        }

    }

}
