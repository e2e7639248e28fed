/*
 * Builds the three navigation actions that leave the team-trial landing screen: to choosing a
 * group, to company details, and to creating a new group. Each static factory passes its values to
 * a private constructor, which rejects null strings and stores every value in a private map under
 * the key the destination reads. The navigation controller then asks the action for its
 * destination id and for a Bundle built from that map. The choose-group and company-details
 * actions carry the same four values, while the new-group action drops the group name key and
 * carries three. equals, hashCode and toString cover every stored value.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class CreateTeamTrialLandingDirections {
    /**
     * Throws IllegalArgumentException when sharingKey or groupNameKey is null, and the exception
     * comes from the constructor before any action is returned.
     */
    public static ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup toCreateTeamTrialChooseGroup(String sharingKey, long sharingGroupId, String groupNameKey, boolean isExistingGroupForHost) {
        return new ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup(sharingKey, sharingGroupId, groupNameKey, isExistingGroupForHost);
    }

    public static ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails toCreateTeamTrialCompanyDetails(String sharingKey, long sharingGroupId, String groupNameKey, boolean isExistingGroupForHost) {
        return new ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails(sharingKey, sharingGroupId, groupNameKey, isExistingGroupForHost);
    }

    /**
     * Takes no group name key, so the Bundle it builds holds three entries, the same three keys
     * that CreateTeamTrialNewGroupArgs.fromBundle requires. If that method gains a required key
     * this action does not put, it throws IllegalArgumentException.
     */
    public static ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup toCreateTeamTrialNewGroup(String sharingKey, long sharingGroupId, boolean isExistingGroupForHost) {
        return new ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup(sharingKey, sharingGroupId, isExistingGroupForHost);
    }

    public static class ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup implements NavDirections {
        /**
         * Raw map from Bundle key to boxed value. The getters and getArguments cast each value
         * back to String, Long or Boolean, so a value stored under the wrong type fails only when
         * it is read.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup(String sharingKey, long sharingGroupId, String groupNameKey, boolean isExistingGroupForHost) {
            // Checked before anything is put, so a null key fails at once with an
            // IllegalArgumentException that names the Bundle key rather than the parameter.
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            // Stored under "sharing_key", not the camel-case form the other keys use; the getter,
            // getArguments and the receiving args class must all use this exact string.
            this.arguments.put("sharing_key", sharingKey);
            // Autoboxed to Long; getSharingGroupId unboxes it again with a (long) cast.
            this.arguments.put("sharingGroupId", sharingGroupId);
            // Checked after two entries are already in the map. When it throws, the half-filled
            // object is dropped, so no caller ever sees it.
            if (groupNameKey == null) {
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("groupNameKey", groupNameKey);
            this.arguments.put("isExistingGroupForHost", isExistingGroupForHost);
        }

        @Override
        public Bundle getArguments() {
            // A fresh Bundle is built on each call, so a caller that changes it does not touch
            // this action's map. The constructor puts every key, so each branch below runs. Each
            // value goes in with the typed put that matches a receiver's getString, getLong or
            // getBoolean.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("sharing_key")) {
                String sharingKey = (String) this.arguments.get("sharing_key");
                __result.putString("sharing_key", sharingKey);
            }
            if (this.arguments.containsKey("sharingGroupId")) {
                long sharingGroupId = (long) this.arguments.get("sharingGroupId");
                __result.putLong("sharingGroupId", sharingGroupId);
            }
            if (this.arguments.containsKey("groupNameKey")) {
                String groupNameKey = (String) this.arguments.get("groupNameKey");
                __result.putString("groupNameKey", groupNameKey);
            }
            if (this.arguments.containsKey("isExistingGroupForHost")) {
                boolean isExistingGroupForHost = (boolean) this.arguments.get("isExistingGroupForHost");
                __result.putBoolean("isExistingGroupForHost", isExistingGroupForHost);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // The navigation controller resolves this resource id to the destination screen and
            // hands it the Bundle from getArguments.
            return R.id.action_createTeamTrialLanding_to_createTeamTrialChooseGroup;
        }

        @SuppressWarnings("unchecked")
        public String getSharingKey() {
            return (String) arguments.get("sharing_key");
        }

        @SuppressWarnings("unchecked")
        public long getSharingGroupId() {
            // The unboxing cast would throw NullPointerException if the key were absent; the
            // constructor prevents that by always putting it.
            return (long) arguments.get("sharingGroupId");
        }

        @SuppressWarnings("unchecked")
        public String getGroupNameKey() {
            return (String) arguments.get("groupNameKey");
        }

        @SuppressWarnings("unchecked")
        public boolean getIsExistingGroupForHost() {
            return (boolean) arguments.get("isExistingGroupForHost");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Uses getClass rather than instanceof, so an action of another class holding the same
            // values is never equal to this one.
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup that = (ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup) object;
            // Key presence is compared before the value, so a map missing a key and a map holding
            // null under it do not match. Here the constructor puts every key, so presence always
            // agrees.
            if (arguments.containsKey("sharing_key") != that.arguments.containsKey("sharing_key")) {
                return false;
            }
            // Null-safe string comparison: two nulls match, and one null against a string does
            // not.
            if (getSharingKey() != null ? !getSharingKey().equals(that.getSharingKey()) : that.getSharingKey() != null) {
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
            if (getGroupNameKey() != null ? !getGroupNameKey().equals(that.getGroupNameKey()) : that.getGroupNameKey() != null) {
                return false;
            }
            if (arguments.containsKey("isExistingGroupForHost") != that.arguments.containsKey("isExistingGroupForHost")) {
                return false;
            }
            if (getIsExistingGroupForHost() != that.getIsExistingGroupForHost()) {
                return false;
            }
            // Included so that equality covers the same inputs hashCode mixes in.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds each value in turn with the 31 multiplier, starting from 1. For sharingKey "a"
            // (hash 97), id 5, groupNameKey "a" and false, the steps are 31+97=128, 128*31+5=3973,
            // 3973*31+97=123260, 123260*31+0=3821060, and finally 3821060*31=118452860 plus the
            // action id.
            int result = 1;
            result = 31 * result + (getSharingKey() != null ? getSharingKey().hashCode() : 0);
            // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, 5
            // gives 5, while 4294967297 (high half 1, low half 1) gives 0.
            result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
            result = 31 * result + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0);
            // true adds 1 and false adds 0 at this step of the chain.
            result = 31 * result + (getIsExistingGroupForHost() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Prints every stored value in full, including the sharing key, so anything that logs
            // this string logs the key as well.
            return "ActionCreateTeamTrialLandingToCreateTeamTrialChooseGroup(actionId=" + getActionId() + "){"
                    + "sharingKey=" + getSharingKey()
                    + ", sharingGroupId=" + getSharingGroupId()
                    + ", groupNameKey=" + getGroupNameKey()
                    + ", isExistingGroupForHost=" + getIsExistingGroupForHost()
                    + "}";
        }
    }

    /**
     * Takes the same four values with the same null checks and Bundle keys as the choose-group
     * action; only the action id and the toString prefix differ. A change to the keys in one class
     * therefore has to be copied to the other.
     */
    public static class ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails(String sharingKey, long sharingGroupId, String groupNameKey, boolean isExistingGroupForHost) {
            // Same fail-fast check as the choose-group constructor, run before anything enters the
            // map.
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("sharing_key", sharingKey);
            this.arguments.put("sharingGroupId", sharingGroupId);
            // Runs after two entries are stored; a throw discards the partly filled object.
            if (groupNameKey == null) {
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("groupNameKey", groupNameKey);
            this.arguments.put("isExistingGroupForHost", isExistingGroupForHost);
        }

        @Override
        public Bundle getArguments() {
            // Writes the same four keys with the same put types as the choose-group action's
            // getArguments.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("sharing_key")) {
                String sharingKey = (String) this.arguments.get("sharing_key");
                __result.putString("sharing_key", sharingKey);
            }
            if (this.arguments.containsKey("sharingGroupId")) {
                long sharingGroupId = (long) this.arguments.get("sharingGroupId");
                __result.putLong("sharingGroupId", sharingGroupId);
            }
            if (this.arguments.containsKey("groupNameKey")) {
                String groupNameKey = (String) this.arguments.get("groupNameKey");
                __result.putString("groupNameKey", groupNameKey);
            }
            if (this.arguments.containsKey("isExistingGroupForHost")) {
                boolean isExistingGroupForHost = (boolean) this.arguments.get("isExistingGroupForHost");
                __result.putBoolean("isExistingGroupForHost", isExistingGroupForHost);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // This id is the only thing that sends this action to a different screen than the
            // choose-group action with the same Bundle.
            return R.id.action_createTeamTrialLanding_to_createTeamTrialCompanyDetails;
        }

        @SuppressWarnings("unchecked")
        public String getSharingKey() {
            return (String) arguments.get("sharing_key");
        }

        @SuppressWarnings("unchecked")
        public long getSharingGroupId() {
            return (long) arguments.get("sharingGroupId");
        }

        @SuppressWarnings("unchecked")
        public String getGroupNameKey() {
            return (String) arguments.get("groupNameKey");
        }

        @SuppressWarnings("unchecked")
        public boolean getIsExistingGroupForHost() {
            return (boolean) arguments.get("isExistingGroupForHost");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails that = (ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails) object;
            if (arguments.containsKey("sharing_key") != that.arguments.containsKey("sharing_key")) {
                return false;
            }
            if (getSharingKey() != null ? !getSharingKey().equals(that.getSharingKey()) : that.getSharingKey() != null) {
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
            // Compares group name keys by String.equals, so two actions built from equal strings
            // are equal even when the string objects differ.
            if (getGroupNameKey() != null ? !getGroupNameKey().equals(that.getGroupNameKey()) : that.getGroupNameKey() != null) {
                return false;
            }
            if (arguments.containsKey("isExistingGroupForHost") != that.arguments.containsKey("isExistingGroupForHost")) {
                return false;
            }
            if (getIsExistingGroupForHost() != that.getIsExistingGroupForHost()) {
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
            // Same 64-bit fold as in the choose-group hashCode: the high and low halves are XORed,
            // then cast to int.
            result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
            result = 31 * result + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0);
            result = 31 * result + (getIsExistingGroupForHost() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails(actionId=" + getActionId() + "){"
                    + "sharingKey=" + getSharingKey()
                    + ", sharingGroupId=" + getSharingGroupId()
                    + ", groupNameKey=" + getGroupNameKey()
                    + ", isExistingGroupForHost=" + getIsExistingGroupForHost()
                    + "}";
        }
    }

    /**
     * Carries no group name key. Its constructor checks only sharingKey for null, and equals,
     * hashCode and toString have no group name step.
     */
    public static class ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup(String sharingKey, long sharingGroupId, boolean isExistingGroupForHost) {
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("sharing_key", sharingKey);
            this.arguments.put("sharingGroupId", sharingGroupId);
            // The last put; with no group name to validate, nothing can throw after the sharing
            // key check.
            this.arguments.put("isExistingGroupForHost", isExistingGroupForHost);
        }

        @Override
        public Bundle getArguments() {
            // Three entries go in, and their keys and put types match what
            // CreateTeamTrialNewGroupArgs.fromBundle reads with getString, getLong and getBoolean.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("sharing_key")) {
                String sharingKey = (String) this.arguments.get("sharing_key");
                __result.putString("sharing_key", sharingKey);
            }
            if (this.arguments.containsKey("sharingGroupId")) {
                long sharingGroupId = (long) this.arguments.get("sharingGroupId");
                __result.putLong("sharingGroupId", sharingGroupId);
            }
            if (this.arguments.containsKey("isExistingGroupForHost")) {
                boolean isExistingGroupForHost = (boolean) this.arguments.get("isExistingGroupForHost");
                __result.putBoolean("isExistingGroupForHost", isExistingGroupForHost);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Resolves to the new-group destination, the screen whose arguments
            // CreateTeamTrialNewGroupArgs reads.
            return R.id.action_createTeamTrialLanding_to_createTeamTrialNewGroup;
        }

        @SuppressWarnings("unchecked")
        public String getSharingKey() {
            return (String) arguments.get("sharing_key");
        }

        @SuppressWarnings("unchecked")
        public long getSharingGroupId() {
            return (long) arguments.get("sharingGroupId");
        }

        @SuppressWarnings("unchecked")
        public boolean getIsExistingGroupForHost() {
            return (boolean) arguments.get("isExistingGroupForHost");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup that = (ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup) object;
            if (arguments.containsKey("sharing_key") != that.arguments.containsKey("sharing_key")) {
                return false;
            }
            if (getSharingKey() != null ? !getSharingKey().equals(that.getSharingKey()) : that.getSharingKey() != null) {
                return false;
            }
            if (arguments.containsKey("sharingGroupId") != that.arguments.containsKey("sharingGroupId")) {
                return false;
            }
            if (getSharingGroupId() != that.getSharingGroupId()) {
                return false;
            }
            if (arguments.containsKey("isExistingGroupForHost") != that.arguments.containsKey("isExistingGroupForHost")) {
                return false;
            }
            if (getIsExistingGroupForHost() != that.getIsExistingGroupForHost()) {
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
            result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
            // With no group name key the chain has four steps. For sharingKey "a", id 5 and false:
            // 31+97=128, 128*31+5=3973, 3973*31+0=123163, then 123163*31=3818053 plus the action
            // id.
            result = 31 * result + (getIsExistingGroupForHost() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Like the other toString methods, it prints the sharing key in full.
            return "ActionCreateTeamTrialLandingToCreateTeamTrialNewGroup(actionId=" + getActionId() + "){"
                    + "sharingKey=" + getSharingKey()
                    + ", sharingGroupId=" + getSharingGroupId()
                    + ", isExistingGroupForHost=" + getIsExistingGroupForHost()
                    + "}";
        }
    }
}
