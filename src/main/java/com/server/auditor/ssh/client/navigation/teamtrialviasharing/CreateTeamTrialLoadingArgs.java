/*
 * Reads the single required argument of the team-trial loading screen out of a Bundle and holds it
 * for the screen. fromBundle is the only way to get an instance. It either returns an object whose
 * map holds a non-null CreateTeamTrialSharingData or throws IllegalArgumentException, so
 * getCreateTeamTrialSharingData never returns null on a returned instance.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData;

import java.io.Serializable;
import java.util.HashMap;

public class CreateTeamTrialLoadingArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private CreateTeamTrialLoadingArgs() {
    }

    @SuppressWarnings("unchecked")
    public static CreateTeamTrialLoadingArgs fromBundle(Bundle bundle) {
        CreateTeamTrialLoadingArgs __result = new CreateTeamTrialLoadingArgs();
        // The class loader is set before reading so the Bundle can rebuild the Parcelable or
        // Serializable value with this app's classes.
        bundle.setClassLoader(CreateTeamTrialLoadingArgs.class.getClassLoader());
        if (bundle.containsKey("createTeamTrialSharingData")) {
            CreateTeamTrialSharingData createTeamTrialSharingData;
            // The test runs on the declared class, not the stored value. A type that is neither
            // Parcelable nor Serializable throws UnsupportedOperationException even when the key
            // is present.
            if (Parcelable.class.isAssignableFrom(CreateTeamTrialSharingData.class) || Serializable.class.isAssignableFrom(CreateTeamTrialSharingData.class)) {
                createTeamTrialSharingData = (CreateTeamTrialSharingData) bundle.get("createTeamTrialSharingData");
            } else {
                throw new UnsupportedOperationException(CreateTeamTrialSharingData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // Covers a Bundle that holds the key with a null value, which containsKey alone lets
            // through.
            if (createTeamTrialSharingData == null) {
                throw new IllegalArgumentException("Argument \"createTeamTrialSharingData\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("createTeamTrialSharingData", createTeamTrialSharingData);
        } else {
            // The argument has no default, so a Bundle without this key is rejected rather than
            // yielding an args object with an empty map.
            throw new IllegalArgumentException("Required argument \"createTeamTrialSharingData\" is missing and does not have an android:defaultValue");
        }
        return __result;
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
        CreateTeamTrialLoadingArgs that = (CreateTeamTrialLoadingArgs) object;
        if (arguments.containsKey("createTeamTrialSharingData") != that.arguments.containsKey("createTeamTrialSharingData")) {
            return false;
        }
        // Delegates to CreateTeamTrialSharingData.equals, so two args objects are equal exactly
        // when that class says their data is equal.
        if (getCreateTeamTrialSharingData() != null ? !getCreateTeamTrialSharingData().equals(that.getCreateTeamTrialSharingData()) : that.getCreateTeamTrialSharingData() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getCreateTeamTrialSharingData() != null ? getCreateTeamTrialSharingData().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CreateTeamTrialLoadingArgs{"
                + "createTeamTrialSharingData=" + getCreateTeamTrialSharingData()
                + "}";
    }
}
