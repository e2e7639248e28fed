/*
 * Creates the two navigation actions that leave the team-trial company-details screen. One goes to
 * the account screen with five separate values, and the other goes to the loading screen with a
 * single sharing data object. Each static factory hands its arguments to a private constructor,
 * which rejects null strings or null data with IllegalArgumentException and stores each value in a
 * map keyed by its Bundle name. getArguments copies that map into a fresh Bundle using the typed
 * put method for each value, and getActionId names the matching navigation-graph action. equals,
 * hashCode and toString cover the stored values together with the action id.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData;

import java.io.Serializable;
import java.util.HashMap;

public class TeamTrialSharingDirections {

    /**
     * All five values are required: sharingGroupId and isExistingGroupForHost are primitives and
     * cannot be null, while the constructor checks the three strings.
     */
    public static CreateTeamTrialAccountAction toCreateTeamTrialAccount(String sharingKey, long sharingGroupId, String groupNameKey, String teamNameKey, boolean isExistingGroupForHost) {
        return new CreateTeamTrialAccountAction(sharingKey, sharingGroupId, groupNameKey, teamNameKey, isExistingGroupForHost);
    }

    public static class CreateTeamTrialAccountAction implements NavDirections {
        /**
         * The constructor fills all five keys, so each key is present for the life of the action.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private CreateTeamTrialAccountAction(String sharingKey, long sharingGroupId, String groupNameKey, String teamNameKey, boolean isExistingGroupForHost) {
            // Checks run in parameter order and each value is stored right after its check, so a
            // null teamNameKey throws after earlier values were stored, but that partly filled
            // object is never returned.
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("sharing_key", sharingKey);
            // Autoboxed to Long here; getArguments and getSharingGroupId unbox it with a long
            // cast.
            this.arguments.put("sharingGroupId", sharingGroupId);
            if (groupNameKey == null) {
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("groupNameKey", groupNameKey);
            if (teamNameKey == null) {
                throw new IllegalArgumentException("Argument \"teamNameKey\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("teamNameKey", teamNameKey);
            this.arguments.put("isExistingGroupForHost", isExistingGroupForHost);
        }

        @Override
        public int getActionId() {
            // Resource id of the graph action from company details to account, paired with the
            // Bundle from getArguments.
            return R.id.action_createTeamTrialCompanyDetails_to_createTeamTrialAccount;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            // Each value is written with its type's own put method, so the receiver must read
            // sharingGroupId with getLong and isExistingGroupForHost with getBoolean; a getter of
            // another type returns the default instead.
            Bundle __result = new Bundle();
            // These containsKey guards always pass for this class, since the constructor stores
            // all five keys.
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
            if (this.arguments.containsKey("teamNameKey")) {
                String teamNameKey = (String) this.arguments.get("teamNameKey");
                __result.putString("teamNameKey", teamNameKey);
            }
            if (this.arguments.containsKey("isExistingGroupForHost")) {
                boolean isExistingGroupForHost = (boolean) this.arguments.get("isExistingGroupForHost");
                __result.putBoolean("isExistingGroupForHost", isExistingGroupForHost);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked","GetterOnBuilder"})
        public String getSharingKey() {
            return (String) arguments.get("sharing_key");
        }

        @SuppressWarnings({"unchecked","GetterOnBuilder"})
        public long getSharingGroupId() {
            return (long) arguments.get("sharingGroupId");
        }

        @SuppressWarnings({"unchecked","GetterOnBuilder"})
        public String getGroupNameKey() {
            return (String) arguments.get("groupNameKey");
        }

        @SuppressWarnings({"unchecked","GetterOnBuilder"})
        public String getTeamNameKey() {
            return (String) arguments.get("teamNameKey");
        }

        @SuppressWarnings({"unchecked","GetterOnBuilder"})
        public boolean isExistingGroupForHost() {
            // Unboxes the Boolean stored by the constructor.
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
            CreateTeamTrialAccountAction that = (CreateTeamTrialAccountAction) object;
            // Values are compared in declaration order and the first mismatch returns false;
            // presence checks always agree here because both sides hold all five keys.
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
            if (getGroupNameKey() != null ? !getGroupNameKey().equals(that.getGroupNameKey()) : that.getGroupNameKey() != null) {
                return false;
            }
            if (arguments.containsKey("teamNameKey") != that.arguments.containsKey("teamNameKey")) {
                return false;
            }
            if (getTeamNameKey() != null ? !getTeamNameKey().equals(that.getTeamNameKey()) : that.getTeamNameKey() != null) {
                return false;
            }
            if (arguments.containsKey("isExistingGroupForHost") != that.arguments.containsKey("isExistingGroupForHost")) {
                return false;
            }
            // Compares the primitives directly, so unboxing happens in the getters, not in an
            // equals call.
            if (isExistingGroupForHost() != that.isExistingGroupForHost()) {
                return false;
            }
            // The getClass check already requires the same class, whose id is a constant, so this
            // test never decides between two instances.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getSharingKey() != null ? getSharingKey().hashCode() : 0);
            // XOR-folds the long; for example an id of 5 gives 5 ^ 0 = 5, while -1L gives 0.
            result = 31 * result + (int)(getSharingGroupId() ^ (getSharingGroupId() >>> 32));
            result = 31 * result + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0);
            result = 31 * result + (getTeamNameKey() != null ? getTeamNameKey().hashCode() : 0);
            // true adds 1 and false adds 0 before the next multiply by 31.
            result = 31 * result + (isExistingGroupForHost() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialCompanyDetailsToCreateTeamTrialAccount(actionId=" + getActionId() + "){"
                    + "sharingKey=" + getSharingKey()
                    + ", sharingGroupId=" + getSharingGroupId()
                    + ", groupNameKey=" + getGroupNameKey()
                    + ", teamNameKey=" + getTeamNameKey()
                    + ", isExistingGroupForHost=" + isExistingGroupForHost()
                    + "}";
        }
    }

    /**
     * Leads from company details to loading; the data object must be non-null or the constructor
     * throws.
     */
    public static CreateTeamTrialLoadingAction toCreateTeamTrialLoading(CreateTeamTrialSharingData createTeamTrialSharingData) {
        return new CreateTeamTrialLoadingAction(createTeamTrialSharingData);
    }

    public static class CreateTeamTrialLoadingAction implements NavDirections {
        /**
         * Holds only the data object, stored once by the constructor.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private CreateTeamTrialLoadingAction(CreateTeamTrialSharingData createTeamTrialSharingData) {
            if (createTeamTrialSharingData == null) {
                throw new IllegalArgumentException("Argument \"createTeamTrialSharingData\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("createTeamTrialSharingData", createTeamTrialSharingData);
        }

        @Override
        public int getActionId() {
            // Differs from the error screen's action id even though both actions lead to loading,
            // so equal data under the two actions still compares as different objects.
            return R.id.action_createTeamTrialCompanyDetails_to_createTeamTrialLoading;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            // A fresh Bundle on each call, so edits to its entries leave the stored map unchanged.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("createTeamTrialSharingData")) {
                CreateTeamTrialSharingData createTeamTrialSharingData = (CreateTeamTrialSharingData) this.arguments.get("createTeamTrialSharingData");
                // The Parcelable branch is tried first, based on the declared class; the null
                // clause never fires, since the constructor rejects null.
                if (Parcelable.class.isAssignableFrom(CreateTeamTrialSharingData.class) || createTeamTrialSharingData == null) {
                    __result.putParcelable("createTeamTrialSharingData", (Parcelable) Parcelable.class.cast(createTeamTrialSharingData));
                } else if (Serializable.class.isAssignableFrom(CreateTeamTrialSharingData.class)) {
                    __result.putSerializable("createTeamTrialSharingData", (Serializable) Serializable.class.cast(createTeamTrialSharingData));
                } else {
                    // A type that is neither makes every call to getArguments throw, because the
                    // test depends only on the class.
                    throw new UnsupportedOperationException(CreateTeamTrialSharingData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @SuppressWarnings({"unchecked","GetterOnBuilder"})
        public CreateTeamTrialSharingData getCreateTeamTrialSharingData() {
            return (CreateTeamTrialSharingData) arguments.get("createTeamTrialSharingData");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            CreateTeamTrialLoadingAction that = (CreateTeamTrialLoadingAction) object;
            if (arguments.containsKey("createTeamTrialSharingData") != that.arguments.containsKey("createTeamTrialSharingData")) {
                return false;
            }
            if (getCreateTeamTrialSharingData() != null ? !getCreateTeamTrialSharingData().equals(that.getCreateTeamTrialSharingData()) : that.getCreateTeamTrialSharingData() != null) {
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
            result = 31 * result + (getCreateTeamTrialSharingData() != null ? getCreateTeamTrialSharingData().hashCode() : 0);
            // Example: with data hash h and action id a, the result is (31 + h) * 31 + a.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialCompanyDetailsToCreateTeamTrialLoading(actionId=" + getActionId() + "){"
                    + "createTeamTrialSharingData=" + getCreateTeamTrialSharingData()
                    + "}";
        }
    }
}
