/*
 * Reads the four arguments of the choose-group step from a Bundle: a sharing key, a sharing group
 * id, a group name key and a flag for whether the group already exists for the host. The
 * constructor is private, so an instance can only come from fromBundle. fromBundle either fills
 * all four map entries or throws, so every getter can unbox its value without a null check.
 * equals, hashCode and toString read the values back through those getters.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CreateTeamTrialChooseGroupArgs implements NavArgs {
    /**
     * The keys are the Bundle key strings themselves, so the spelling here must match the sender's
     * Bundle exactly.
     */
    private final HashMap values;

    private CreateTeamTrialChooseGroupArgs() {
        this.values = new HashMap();
    }

    public static CreateTeamTrialChooseGroupArgs fromBundle(Bundle bundle) {
        CreateTeamTrialChooseGroupArgs createTeamTrialChooseGroupArgs = new CreateTeamTrialChooseGroupArgs();
        // Must come before any read so that unparcelling uses this app's class loader.
        bundle.setClassLoader(CreateTeamTrialChooseGroupArgs.class.getClassLoader());
        // Checks run in order: sharing key, group id, group name, flag. The first key that is
        // absent, or a string key that is present but null, throws with that key named, so a
        // partly filled instance is never returned.
        if (bundle.containsKey("sharing_key")) {
            String string = bundle.getString("sharing_key");
            if (string != null) {
                createTeamTrialChooseGroupArgs.values.put("sharing_key", string);
                if (bundle.containsKey("sharingGroupId")) {
                    // Presence is checked first because getLong yields 0 for a missing key, which
                    // could not be told apart from a real id of 0.
                    createTeamTrialChooseGroupArgs.values.put("sharingGroupId", Long.valueOf(bundle.getLong("sharingGroupId")));
                    if (bundle.containsKey("groupNameKey")) {
                        String string2 = bundle.getString("groupNameKey");
                        if (string2 != null) {
                            createTeamTrialChooseGroupArgs.values.put("groupNameKey", string2);
                            if (bundle.containsKey("isExistingGroupForHost")) {
                                // getBoolean yields false for a missing key, so the flag's
                                // presence is checked just as strictly.
                                createTeamTrialChooseGroupArgs.values.put("isExistingGroupForHost", Boolean.valueOf(bundle.getBoolean("isExistingGroupForHost")));
                                return createTeamTrialChooseGroupArgs;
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
        if (obj == null || CreateTeamTrialChooseGroupArgs.class != obj.getClass()) {
            return false;
        }
        CreateTeamTrialChooseGroupArgs createTeamTrialChooseGroupArgs = (CreateTeamTrialChooseGroupArgs) obj;
        if (this.values.containsKey("sharing_key") != createTeamTrialChooseGroupArgs.values.containsKey("sharing_key")) {
            return false;
        }
        if (getSharingKey() == null ? createTeamTrialChooseGroupArgs.getSharingKey() != null : !getSharingKey().equals(createTeamTrialChooseGroupArgs.getSharingKey())) {
            return false;
        }
        // After the sharing key matches, the group id is compared numerically and the group name
        // by equals, and then the flag's presence and value are compared. Any mismatch returns
        // false.
        if (this.values.containsKey("sharingGroupId") == createTeamTrialChooseGroupArgs.values.containsKey("sharingGroupId") && getSharingGroupId() == createTeamTrialChooseGroupArgs.getSharingGroupId() && this.values.containsKey("groupNameKey") == createTeamTrialChooseGroupArgs.values.containsKey("groupNameKey")) {
            return (getGroupNameKey() == null ? createTeamTrialChooseGroupArgs.getGroupNameKey() == null : getGroupNameKey().equals(createTeamTrialChooseGroupArgs.getGroupNameKey())) && this.values.containsKey("isExistingGroupForHost") == createTeamTrialChooseGroupArgs.values.containsKey("isExistingGroupForHost") && isExistingGroupForHost() == createTeamTrialChooseGroupArgs.isExistingGroupForHost();
        }
        return false;
    }

    public int hashCode() {
        // Folds the fields with multiplier 31, and the long id becomes an int by xoring its
        // halves. An id of 5 stays 5, since its high half is 0.
        return (((((((getSharingKey() != null ? getSharingKey().hashCode() : 0) + 31) * 31) + ((int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32)))) * 31) + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0)) * 31) + (isExistingGroupForHost() ? 1 : 0);
    }

    public String toString() {
        return "CreateTeamTrialChooseGroupArgs{sharingKey=" + getSharingKey() + ", sharingGroupId=" + getSharingGroupId() + ", groupNameKey=" + getGroupNameKey() + ", isExistingGroupForHost=" + isExistingGroupForHost() + "}";
    }
}
