/*
 * Describes one navigation action, from the team-trial account step to its loading step, with the
 * single argument it carries: a non-null CreateTeamTrialSharingData. The action's constructor is
 * private and rejects null, so the static factory is the only way to build it. Navigation reads
 * the action through getActionId and getArguments, and the latter packs the data into a Bundle as
 * Parcelable or Serializable depending on what the data class implements.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData;

import java.io.Serializable;
import java.util.HashMap;

public class CreateTeamTrialAccountDirections {
    /**
     * Passes the data straight to the private constructor, which throws IllegalArgumentException
     * on null.
     */
    public static ActionCreateTeamTrialAccountToCreateTeamTrialLoading actionCreateTeamTrialAccountToCreateTeamTrialLoading(CreateTeamTrialSharingData createTeamTrialSharingData) {
        return new ActionCreateTeamTrialAccountToCreateTeamTrialLoading(createTeamTrialSharingData);
    }

    public static class ActionCreateTeamTrialAccountToCreateTeamTrialLoading implements NavDirections {
        /**
         * Holds one entry under "createTeamTrialSharingData", the same key that getArguments
         * writes to the Bundle.
         */
        private final HashMap values = new HashMap();

        private ActionCreateTeamTrialAccountToCreateTeamTrialLoading(CreateTeamTrialSharingData createTeamTrialSharingData) {
            if (createTeamTrialSharingData != null) {
                this.values.put("createTeamTrialSharingData", createTeamTrialSharingData);
                return;
            }
            throw new IllegalArgumentException("Argument \"createTeamTrialSharingData\" is marked as non-null but was passed a null value.");
        }

        public CreateTeamTrialSharingData getCreateTeamTrialSharingData() {
            return (CreateTeamTrialSharingData) this.values.get("createTeamTrialSharingData");
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || ActionCreateTeamTrialAccountToCreateTeamTrialLoading.class != obj.getClass()) {
                return false;
            }
            ActionCreateTeamTrialAccountToCreateTeamTrialLoading actionCreateTeamTrialAccountToCreateTeamTrialLoading = (ActionCreateTeamTrialAccountToCreateTeamTrialLoading) obj;
            if (this.values.containsKey("createTeamTrialSharingData") != actionCreateTeamTrialAccountToCreateTeamTrialLoading.values.containsKey("createTeamTrialSharingData")) {
                return false;
            }
            if (getCreateTeamTrialSharingData() == null ? actionCreateTeamTrialAccountToCreateTeamTrialLoading.getCreateTeamTrialSharingData() == null : getCreateTeamTrialSharingData().equals(actionCreateTeamTrialAccountToCreateTeamTrialLoading.getCreateTeamTrialSharingData())) {
                // Two actions are equal only when both their data and their action id match. The
                // action id is constant, so in practice the data decides.
                return getActionId() == actionCreateTeamTrialAccountToCreateTeamTrialLoading.getActionId();
            }
            return false;
        }

        public int hashCode() {
            // With data hash h and action id a this yields (h + 31) * 31 + a.
            return (((getCreateTeamTrialSharingData() != null ? getCreateTeamTrialSharingData().hashCode() : 0) + 31) * 31) + getActionId();
        }

        @Override
        public int getActionId() {
            // The resource id of this action, the same for every instance.
            return R.id.action_createTeamTrialAccount_to_createTeamTrialLoading;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.values.containsKey("createTeamTrialSharingData")) {
                CreateTeamTrialSharingData createTeamTrialSharingData = (CreateTeamTrialSharingData) this.values.get("createTeamTrialSharingData");
                // Stored as Parcelable when possible, otherwise as Serializable
                if (!Parcelable.class.isAssignableFrom(CreateTeamTrialSharingData.class) && createTeamTrialSharingData != null) {
                    // Reached only when the data class does not implement Parcelable. Both class
                    // checks test the declared type, not the object, so every call takes the same
                    // branch, and the exception below fires on a getArguments call rather than at
                    // construction.
                    if (Serializable.class.isAssignableFrom(CreateTeamTrialSharingData.class)) {
                        bundle.putSerializable("createTeamTrialSharingData", (Serializable) Serializable.class.cast(createTeamTrialSharingData));
                    } else {
                        throw new UnsupportedOperationException(CreateTeamTrialSharingData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                    }
                } else {
                    // The null case also lands here, but the constructor never stores null, so
                    // this branch always gets real data.
                    bundle.putParcelable("createTeamTrialSharingData", (Parcelable) Parcelable.class.cast(createTeamTrialSharingData));
                }
            }
            return bundle;
        }

        public String toString() {
            return "ActionCreateTeamTrialAccountToCreateTeamTrialLoading(actionId=" + getActionId() + "){createTeamTrialSharingData=" + getCreateTeamTrialSharingData() + "}";
        }
    }
}
