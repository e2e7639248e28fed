/*
 * Reads the four arguments of the company-details step, the same set the choose-group action
 * writes: a sharing key, a sharing group id, a group name key and the existing-group flag. The
 * constructor is private, so an instance can only come from fromBundle. fromBundle validates each
 * key in turn and fills the map, or throws on the first problem, so the getters always find a
 * value to unbox. Equality, hashing and the string form are all built from those getters.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CreateTeamTrialCompanyDetailsArgs implements NavArgs {
    /**
     * Boxed values stored under their Bundle key strings. The mix of snake_case and camelCase keys
     * must be kept exactly as is.
     */
    private final HashMap values;

    private CreateTeamTrialCompanyDetailsArgs() {
        this.values = new HashMap();
    }

    public static CreateTeamTrialCompanyDetailsArgs fromBundle(Bundle bundle) {
        CreateTeamTrialCompanyDetailsArgs createTeamTrialCompanyDetailsArgs = new CreateTeamTrialCompanyDetailsArgs();
        // Set before reading so that unparcelled values use this app's class loader.
        bundle.setClassLoader(CreateTeamTrialCompanyDetailsArgs.class.getClassLoader());
        // Validation order is sharing key, group id, group name, then flag. A missing key, or a
        // string key that is present but null, throws IllegalArgumentException naming that key,
        // and no partly filled object is returned.
        if (bundle.containsKey("sharing_key")) {
            String string = bundle.getString("sharing_key");
            if (string != null) {
                createTeamTrialCompanyDetailsArgs.values.put("sharing_key", string);
                if (bundle.containsKey("sharingGroupId")) {
                    // Without the containsKey guard, getLong would return 0 for a missing id, and
                    // that would pass silently as a real id.
                    createTeamTrialCompanyDetailsArgs.values.put("sharingGroupId", Long.valueOf(bundle.getLong("sharingGroupId")));
                    if (bundle.containsKey("groupNameKey")) {
                        String string2 = bundle.getString("groupNameKey");
                        if (string2 != null) {
                            createTeamTrialCompanyDetailsArgs.values.put("groupNameKey", string2);
                            if (bundle.containsKey("isExistingGroupForHost")) {
                                // getBoolean returns false when the key is absent, so checking
                                // presence first is what makes the flag required.
                                createTeamTrialCompanyDetailsArgs.values.put("isExistingGroupForHost", Boolean.valueOf(bundle.getBoolean("isExistingGroupForHost")));
                                return createTeamTrialCompanyDetailsArgs;
                            }
                            throw new IllegalArgumentException("Required argument \"isExistingGroupForHost\" is missing and does not have an android:defaultValue");
                        }
                        throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
                    }
                    throw new IllegalArgumentException("Required argument \"groupNameKey\" is missing and does not have an android:defaultValue");
                }
                throw new IllegalArgumentException("Required argument \"sharingGroupId\" is missing and does not have an android:defaultValue");
            }
            throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Required argument \"sharing_key\" is missing and does not have an android:defaultValue");
    }

    public String getGroupNameKey() {
        return (String) this.values.get("groupNameKey");
    }

    public boolean isExistingGroupForHost() {
        return ((Boolean) this.values.get("isExistingGroupForHost")).booleanValue();
    }

    public long getSharingGroupId() {
        return ((Long) this.values.get("sharingGroupId")).longValue();
    }

    public String getSharingKey() {
        return (String) this.values.get("sharing_key");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CreateTeamTrialCompanyDetailsArgs.class != obj.getClass()) {
            return false;
        }
        CreateTeamTrialCompanyDetailsArgs createTeamTrialCompanyDetailsArgs = (CreateTeamTrialCompanyDetailsArgs) obj;
        if (this.values.containsKey("sharing_key") != createTeamTrialCompanyDetailsArgs.values.containsKey("sharing_key")) {
            return false;
        }
        if (getSharingKey() == null ? createTeamTrialCompanyDetailsArgs.getSharingKey() != null : !getSharingKey().equals(createTeamTrialCompanyDetailsArgs.getSharingKey())) {
            return false;
        }
        // Reached only when the sharing keys already match. The group id and the presence of the
        // group name key are checked here, and the group name value and flag follow in the return.
        if (this.values.containsKey("sharingGroupId") == createTeamTrialCompanyDetailsArgs.values.containsKey("sharingGroupId") && getSharingGroupId() == createTeamTrialCompanyDetailsArgs.getSharingGroupId() && this.values.containsKey("groupNameKey") == createTeamTrialCompanyDetailsArgs.values.containsKey("groupNameKey")) {
            return (getGroupNameKey() == null ? createTeamTrialCompanyDetailsArgs.getGroupNameKey() == null : getGroupNameKey().equals(createTeamTrialCompanyDetailsArgs.getGroupNameKey())) && this.values.containsKey("isExistingGroupForHost") == createTeamTrialCompanyDetailsArgs.values.containsKey("isExistingGroupForHost") && isExistingGroupForHost() == createTeamTrialCompanyDetailsArgs.isExistingGroupForHost();
        }
        return false;
    }

    public int hashCode() {
        // Folds the long id by xoring its high and low halves. An id of -1 has all 64 bits set, so
        // the halves cancel and it hashes like 0.
        return (((((((getSharingKey() != null ? getSharingKey().hashCode() : 0) + 31) * 31) + ((int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32)))) * 31) + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0)) * 31) + (isExistingGroupForHost() ? 1 : 0);
    }

    public String toString() {
        return "CreateTeamTrialCompanyDetailsArgs{sharingKey=" + getSharingKey() + ", sharingGroupId=" + getSharingGroupId() + ", groupNameKey=" + getGroupNameKey() + ", isExistingGroupForHost=" + isExistingGroupForHost() + "}";
    }
}
