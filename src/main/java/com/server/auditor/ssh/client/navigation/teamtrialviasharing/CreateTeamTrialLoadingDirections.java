/*
 * Builds the three navigation actions that leave the team-trial loading screen. The error and
 * offline actions each carry the same CreateTeamTrialSharingData, and the success action carries
 * only a group id. Each factory passes its value to a private constructor that stores it in a
 * private map and rejects a null sharing-data object. When navigating, getArguments turns the map
 * into a Bundle, choosing putParcelable or putSerializable by the declared type of the sharing
 * data. The error and offline actions differ only in action id and toString prefix.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData;

import java.io.Serializable;
import java.util.HashMap;

public class CreateTeamTrialLoadingDirections {
    /**
     * Throws IllegalArgumentException for null data before any action exists.
     */
    public static ActionCreateTeamTrialLoadingToCreateTeamTrialError toCreateTeamTrialError(CreateTeamTrialSharingData createTeamTrialSharingData) {
        return new ActionCreateTeamTrialLoadingToCreateTeamTrialError(createTeamTrialSharingData);
    }

    public static ActionCreateTeamTrialLoadingToCreateTeamTrialOffline toCreateTeamTrialOffline(CreateTeamTrialSharingData createTeamTrialSharingData) {
        return new ActionCreateTeamTrialLoadingToCreateTeamTrialOffline(createTeamTrialSharingData);
    }

    /**
     * Takes a primitive, so there is nothing to null-check; the id is the only value the success
     * screen receives.
     */
    public static ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess toCreateTeamTrialSuccess(long sharingGroupId) {
        return new ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess(sharingGroupId);
    }

    public static class ActionCreateTeamTrialLoadingToCreateTeamTrialError implements NavDirections {
        /**
         * Holds one entry, under the same "createTeamTrialSharingData" key that
         * CreateTeamTrialLoadingArgs.fromBundle reads.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionCreateTeamTrialLoadingToCreateTeamTrialError(CreateTeamTrialSharingData createTeamTrialSharingData) {
            if (createTeamTrialSharingData == null) {
                throw new IllegalArgumentException("Argument \"createTeamTrialSharingData\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("createTeamTrialSharingData", createTeamTrialSharingData);
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("createTeamTrialSharingData")) {
                CreateTeamTrialSharingData createTeamTrialSharingData = (CreateTeamTrialSharingData) this.arguments.get("createTeamTrialSharingData");
                // Chooses the Bundle method by the declared class, so a Parcelable type goes
                // through putParcelable. The null test would also send a null value there, which
                // Class.cast passes through unchanged, but the constructor rejects null, so here
                // only the type decides.
                if (Parcelable.class.isAssignableFrom(CreateTeamTrialSharingData.class) || createTeamTrialSharingData == null) {
                    __result.putParcelable("createTeamTrialSharingData", (Parcelable) Parcelable.class.cast(createTeamTrialSharingData));
                } else if (Serializable.class.isAssignableFrom(CreateTeamTrialSharingData.class)) {
                    // Reached only when the type is Serializable but not Parcelable.
                    __result.putSerializable("createTeamTrialSharingData", (Serializable) Serializable.class.cast(createTeamTrialSharingData));
                } else {
                    // Thrown when the arguments are read at navigation time, not when the action
                    // is built. A type with neither interface therefore gets past the factory and
                    // fails later.
                    throw new UnsupportedOperationException(CreateTeamTrialSharingData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Resolves to the error destination. The offline action carries the same Bundle and
            // differs only by this id.
            return R.id.action_createTeamTrialLoading_to_createTeamTrialError;
        }

        @SuppressWarnings("unchecked")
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
            ActionCreateTeamTrialLoadingToCreateTeamTrialError that = (ActionCreateTeamTrialLoadingToCreateTeamTrialError) object;
            if (arguments.containsKey("createTeamTrialSharingData") != that.arguments.containsKey("createTeamTrialSharingData")) {
                return false;
            }
            // Delegates to CreateTeamTrialSharingData.equals, so equality of two actions depends
            // on how that class defines equality.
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
            // Mixes in the data's own hashCode. For data with hash h, the result is 31*(31+h) plus
            // the action id.
            result = 31 * result + (getCreateTeamTrialSharingData() != null ? getCreateTeamTrialSharingData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialLoadingToCreateTeamTrialError(actionId=" + getActionId() + "){"
                    + "createTeamTrialSharingData=" + getCreateTeamTrialSharingData()
                    + "}";
        }
    }

    /**
     * Same argument, null check and Bundle handling as the error action; only the destination id
     * and the toString prefix differ.
     */
    public static class ActionCreateTeamTrialLoadingToCreateTeamTrialOffline implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionCreateTeamTrialLoadingToCreateTeamTrialOffline(CreateTeamTrialSharingData createTeamTrialSharingData) {
            // Rejects null at construction, so getArguments never meets a null value from this
            // constructor.
            if (createTeamTrialSharingData == null) {
                throw new IllegalArgumentException("Argument \"createTeamTrialSharingData\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("createTeamTrialSharingData", createTeamTrialSharingData);
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("createTeamTrialSharingData")) {
                CreateTeamTrialSharingData createTeamTrialSharingData = (CreateTeamTrialSharingData) this.arguments.get("createTeamTrialSharingData");
                // Same type-based choice as in the error action's getArguments.
                if (Parcelable.class.isAssignableFrom(CreateTeamTrialSharingData.class) || createTeamTrialSharingData == null) {
                    __result.putParcelable("createTeamTrialSharingData", (Parcelable) Parcelable.class.cast(createTeamTrialSharingData));
                } else if (Serializable.class.isAssignableFrom(CreateTeamTrialSharingData.class)) {
                    __result.putSerializable("createTeamTrialSharingData", (Serializable) Serializable.class.cast(createTeamTrialSharingData));
                } else {
                    throw new UnsupportedOperationException(CreateTeamTrialSharingData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Resolves to the offline destination.
            return R.id.action_createTeamTrialLoading_to_createTeamTrialOffline;
        }

        @SuppressWarnings("unchecked")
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
            ActionCreateTeamTrialLoadingToCreateTeamTrialOffline that = (ActionCreateTeamTrialLoadingToCreateTeamTrialOffline) object;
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
            // Same hashing as the error action. Because the action ids differ, equal data normally
            // hashes differently across the two classes, and the getClass check in equals keeps
            // them unequal anyway.
            result = 31 * result + (getCreateTeamTrialSharingData() != null ? getCreateTeamTrialSharingData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialLoadingToCreateTeamTrialOffline(actionId=" + getActionId() + "){"
                    + "createTeamTrialSharingData=" + getCreateTeamTrialSharingData()
                    + "}";
        }
    }

    public static class ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess implements NavDirections {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess(long sharingGroupId) {
            // Autoboxed to Long with no validation, so any value is accepted, including 0 or a
            // negative id.
            this.arguments.put("sharingGroupId", sharingGroupId);
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("sharingGroupId")) {
                long sharingGroupId = (long) this.arguments.get("sharingGroupId");
                // Written with putLong, so a receiver must read it with getLong under the key
                // "sharingGroupId".
                __result.putLong("sharingGroupId", sharingGroupId);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_createTeamTrialLoading_to_createTeamTrialSuccess;
        }

        @SuppressWarnings("unchecked")
        public long getSharingGroupId() {
            // The unboxing cast cannot meet null, because the constructor always puts this key.
            return (long) arguments.get("sharingGroupId");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess that = (ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess) object;
            if (arguments.containsKey("sharingGroupId") != that.arguments.containsKey("sharingGroupId")) {
                return false;
            }
            if (getSharingGroupId() != that.getSharingGroupId()) {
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
            // For 4294967297, the high and low halves are both 1, so their XOR folds to 0. The
            // result is then 31*(31+0)=961 plus the action id.
            result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialLoadingToCreateTeamTrialSuccess(actionId=" + getActionId() + "){"
                    + "sharingGroupId=" + getSharingGroupId()
                    + "}";
        }
    }
}
