/*
 * Builds the navigation action from the team-trial error screen to the loading screen, carrying a
 * non-null sharing data object. toCreateTeamTrialLoading is the entry point and wraps the value in
 * an action object. That object's getActionId names the navigation-graph action, and its
 * getArguments packs the value into a Bundle under "createTeamTrialSharingData", the same key
 * CreateTeamTrialErrorArgs.fromBundle reads. Equality and hashing cover both the value and the
 * action id.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData;

import java.io.Serializable;
import java.util.HashMap;

public class CreateTeamTrialErrorDirections {

    /**
     * The constructor rejects null with IllegalArgumentException, so callers must pass a real data
     * object.
     */
    public static CreateTeamTrialErrorToLoadingAction toCreateTeamTrialLoading(CreateTeamTrialSharingData createTeamTrialSharingData) {
        return new CreateTeamTrialErrorToLoadingAction(createTeamTrialSharingData);
    }

    public static class CreateTeamTrialErrorToLoadingAction implements NavDirections {
        /**
         * Holds the single argument keyed by its Bundle name; it is filled once in the constructor
         * and never changed.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private CreateTeamTrialErrorToLoadingAction(CreateTeamTrialSharingData createTeamTrialSharingData) {
            if (createTeamTrialSharingData == null) {
                throw new IllegalArgumentException("Argument \"createTeamTrialSharingData\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("createTeamTrialSharingData", createTeamTrialSharingData);
        }

        @Override
        public int getActionId() {
            // Resource id of the graph action; NavDirections pairs it with the Bundle from
            // getArguments to pick the destination.
            return R.id.action_createTeamTrialError_to_createTeamTrialLoading;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Bundle getArguments() {
            // Each call builds a fresh Bundle, so adding or removing entries in a returned Bundle
            // does not touch this action's map.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("createTeamTrialSharingData")) {
                CreateTeamTrialSharingData createTeamTrialSharingData = (CreateTeamTrialSharingData) this.arguments.get("createTeamTrialSharingData");
                // Parcelable is preferred when the declared class implements it; the null clause
                // would only send null through putParcelable, which the constructor already
                // prevents.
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
            CreateTeamTrialErrorToLoadingAction that = (CreateTeamTrialErrorToLoadingAction) object;
            if (arguments.containsKey("createTeamTrialSharingData") != that.arguments.containsKey("createTeamTrialSharingData")) {
                return false;
            }
            if (getCreateTeamTrialSharingData() != null ? !getCreateTeamTrialSharingData().equals(that.getCreateTeamTrialSharingData()) : that.getCreateTeamTrialSharingData() != null) {
                return false;
            }
            // The getClass check already requires the same class, and the id is a constant for it,
            // so in practice the data alone decides.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Example: with data hash h and action id a, the result is (31 * 1 + h) * 31 + a.
            result = 31 * result + (getCreateTeamTrialSharingData() != null ? getCreateTeamTrialSharingData().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionCreateTeamTrialErrorToCreateTeamTrialLoading(actionId=" + getActionId() + "){"
                    + "createTeamTrialSharingData=" + getCreateTeamTrialSharingData()
                    + "}";
        }
    }
}
