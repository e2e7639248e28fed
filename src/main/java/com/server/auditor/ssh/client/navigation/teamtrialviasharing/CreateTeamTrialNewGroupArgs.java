/*
 * Reads the three arguments the new-group screen needs from a Bundle: the sharing key, the sharing
 * group id and the existing-group flag. fromBundle checks each key in turn and throws
 * IllegalArgumentException at the first one missing, or when the sharing key is null. On success
 * the private map holds all three values, which the getters unbox. The keys match the ones the
 * landing screen's new-group action writes.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CreateTeamTrialNewGroupArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private CreateTeamTrialNewGroupArgs() {
    }

    @SuppressWarnings("unchecked")
    public static CreateTeamTrialNewGroupArgs fromBundle(Bundle bundle) {
        CreateTeamTrialNewGroupArgs result = new CreateTeamTrialNewGroupArgs();
        bundle.setClassLoader(CreateTeamTrialNewGroupArgs.class.getClassLoader());
        // Keys are checked in a fixed order, so a Bundle missing several keys reports only the
        // first of them, starting with sharing_key.
        if (bundle.containsKey("sharing_key")) {
            String sharingKey;
            // getString returns null both for an explicit null and for a value of another type
            // under this key, and either case throws below.
            sharingKey = bundle.getString("sharing_key");
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            result.arguments.put("sharing_key", sharingKey);
        } else {
            throw new IllegalArgumentException("Required argument \"sharing_key\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("sharingGroupId")) {
            long sharingGroupId;
            // getLong returns 0 when the stored value is not a long, and no check follows, so a
            // mistyped entry becomes id 0 instead of an error.
            sharingGroupId = bundle.getLong("sharingGroupId");
            result.arguments.put("sharingGroupId", sharingGroupId);
        } else {
            throw new IllegalArgumentException("Required argument \"sharingGroupId\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("isExistingGroupForHost")) {
            boolean isExistingGroupForHost;
            // As with the id, a value of another type reads as false instead of failing.
            isExistingGroupForHost = bundle.getBoolean("isExistingGroupForHost");
            result.arguments.put("isExistingGroupForHost", isExistingGroupForHost);
        } else {
            throw new IllegalArgumentException("Required argument \"isExistingGroupForHost\" is missing and does not have an android:defaultValue");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public String getSharingKey() {
        return (String) arguments.get("sharing_key");
    }

    @SuppressWarnings("unchecked")
    public long getSharingGroupId() {
        // The unboxing cast cannot meet null, because fromBundle either puts this key or throws.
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
        CreateTeamTrialNewGroupArgs that = (CreateTeamTrialNewGroupArgs) object;
        // Presence is compared before the value, field by field. There is no action id here, so
        // equality rests on the three values alone.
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
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Same 31-multiplier chain as the landing actions, but with no action id at the end. For
        // "a", 5 and true it gives 128, 3973, then 3973*31+1=123164.
        result = 31 * result + (getSharingKey() != null ? getSharingKey().hashCode() : 0);
        result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
        result = 31 * result + (getIsExistingGroupForHost() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CreateTeamTrialNewGroupArgs{"
                + "sharingKey=" + getSharingKey()
                + ", sharingGroupId=" + getSharingGroupId()
                + ", isExistingGroupForHost=" + getIsExistingGroupForHost()
                + "}";
    }
}
