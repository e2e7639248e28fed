/*
 * Reads the single long argument of the success screen of the team trial flow from a Bundle and
 * exposes it to equals, hashCode and toString. fromBundle is the only way to build an instance. It
 * throws IllegalArgumentException when "sharingGroupId" is absent, so every instance holds a
 * value.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CreateTeamTrialSuccessArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private CreateTeamTrialSuccessArgs() {
    }

    public static CreateTeamTrialSuccessArgs fromBundle(Bundle bundle) {
        CreateTeamTrialSuccessArgs __result = new CreateTeamTrialSuccessArgs();
        bundle.setClassLoader(CreateTeamTrialSuccessArgs.class.getClassLoader());
        if (bundle.containsKey("sharingGroupId")) {
            // getLong returns a primitive, which is boxed to Long in the map and unboxed again by
            // getSharingGroupId.
            __result.arguments.put("sharingGroupId", bundle.getLong("sharingGroupId"));
        } else {
            throw new IllegalArgumentException("Required argument \"sharingGroupId\" is missing and does not have " +
                    "an android:defaultValue");
        }
        return __result;
    }

    public long getSharingGroupId() {
        return (Long) arguments.get("sharingGroupId");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        CreateTeamTrialSuccessArgs that = (CreateTeamTrialSuccessArgs) object;
        if (arguments.containsKey("sharingGroupId") != that.arguments.containsKey("sharingGroupId")) {
            return false;
        }
        if (getSharingGroupId() != that.getSharingGroupId()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the long into an int by XOR of its halves. For example, an id of 1 gives 31*1+1 =
        // 32.
        result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "CreateTeamTrialSuccessArgs{" +
                "sharingGroupId=" + getSharingGroupId() +
                "}";
    }
}
