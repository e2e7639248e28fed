/*
 * Rebuilds the five arguments of the team-trial account step from a Bundle: a sharing key, a
 * sharing group id, a group name key, a team name key and a flag for whether the group already
 * exists for the host. The constructor is private, so fromBundle is the only way to get an
 * instance. It either stores all five values in the map or throws, so the typed getters can always
 * unbox. equals and hashCode compare the fields key by key, and toString lists them through the
 * getters.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CreateTeamTrialAccountArgs implements NavArgs {
    /**
     * Maps each Bundle key string to its boxed value. The keys mix "sharing_key" with camelCase
     * names, so every lookup below must use exactly the same spelling.
     */
    private final HashMap values;

    private CreateTeamTrialAccountArgs() {
        this.values = new HashMap();
    }

    public static CreateTeamTrialAccountArgs fromBundle(Bundle bundle) {
        CreateTeamTrialAccountArgs createTeamTrialAccountArgs = new CreateTeamTrialAccountArgs();
        // Set before the first read so that unparcelling uses this app's class loader.
        bundle.setClassLoader(CreateTeamTrialAccountArgs.class.getClassLoader());
        // Required keys are checked in order: sharing key, group id, group name, team name, flag.
        // The first key that is absent, or a string key that is present but null, throws with that
        // key named, so a half-filled instance is never returned.
        if (bundle.containsKey("sharing_key")) {
            String string = bundle.getString("sharing_key");
            if (string != null) {
                createTeamTrialAccountArgs.values.put("sharing_key", string);
                if (bundle.containsKey("sharingGroupId")) {
                    // containsKey guards this read because getLong returns 0 for an absent key,
                    // which could not be told apart from a real id of 0.
                    createTeamTrialAccountArgs.values.put("sharingGroupId", Long.valueOf(bundle.getLong("sharingGroupId")));
                    if (bundle.containsKey("groupNameKey")) {
                        String string2 = bundle.getString("groupNameKey");
                        if (string2 != null) {
                            createTeamTrialAccountArgs.values.put("groupNameKey", string2);
                            if (bundle.containsKey("teamNameKey")) {
                                String string3 = bundle.getString("teamNameKey");
                                if (string3 != null) {
                                    createTeamTrialAccountArgs.values.put("teamNameKey", string3);
                                    if (bundle.containsKey("isExistingGroupForHost")) {
                                        // getBoolean likewise returns false for an absent key, so
                                        // presence is checked before the value is trusted.
                                        createTeamTrialAccountArgs.values.put("isExistingGroupForHost", Boolean.valueOf(bundle.getBoolean("isExistingGroupForHost")));
                                        return createTeamTrialAccountArgs;
                                    }
                                    throw new IllegalArgumentException("Required argument \"isExistingGroupForHost\" is missing and does not have an android:defaultValue");
                                }
                                throw new IllegalArgumentException("Argument \"teamNameKey\" is marked as non-null but was passed a null value.");
                            }
                            throw new IllegalArgumentException("Required argument \"teamNameKey\" is missing and does not have an android:defaultValue");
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

    public String getTeamNameKey() {
        return (String) this.values.get("teamNameKey");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CreateTeamTrialAccountArgs.class != obj.getClass()) {
            return false;
        }
        CreateTeamTrialAccountArgs createTeamTrialAccountArgs = (CreateTeamTrialAccountArgs) obj;
        // Each field is compared in two steps: first whether both maps hold the key, then the
        // value itself, with strings compared by equals.
        if (this.values.containsKey("sharing_key") != createTeamTrialAccountArgs.values.containsKey("sharing_key")) {
            return false;
        }
        if (getSharingKey() == null ? createTeamTrialAccountArgs.getSharingKey() != null : !getSharingKey().equals(createTeamTrialAccountArgs.getSharingKey())) {
            return false;
        }
        if (this.values.containsKey("sharingGroupId") != createTeamTrialAccountArgs.values.containsKey("sharingGroupId") || getSharingGroupId() != createTeamTrialAccountArgs.getSharingGroupId() || this.values.containsKey("groupNameKey") != createTeamTrialAccountArgs.values.containsKey("groupNameKey")) {
            return false;
        }
        if (getGroupNameKey() == null ? createTeamTrialAccountArgs.getGroupNameKey() != null : !getGroupNameKey().equals(createTeamTrialAccountArgs.getGroupNameKey())) {
            return false;
        }
        if (this.values.containsKey("teamNameKey") != createTeamTrialAccountArgs.values.containsKey("teamNameKey")) {
            return false;
        }
        if (getTeamNameKey() == null ? createTeamTrialAccountArgs.getTeamNameKey() == null : getTeamNameKey().equals(createTeamTrialAccountArgs.getTeamNameKey())) {
            return this.values.containsKey("isExistingGroupForHost") == createTeamTrialAccountArgs.values.containsKey("isExistingGroupForHost") && isExistingGroupForHost() == createTeamTrialAccountArgs.isExistingGroupForHost();
        }
        return false;
    }

    public int hashCode() {
        // The long id is folded into an int by xoring its high and low halves. An id of 4294967297
        // (2^32 + 1) has both halves equal to 1, so it folds to 0, the same as an id of 0. The
        // flag adds 1 for true and 0 for false.
        return (((((((((getSharingKey() != null ? getSharingKey().hashCode() : 0) + 31) * 31) + ((int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32)))) * 31) + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0)) * 31) + (getTeamNameKey() != null ? getTeamNameKey().hashCode() : 0)) * 31) + (isExistingGroupForHost() ? 1 : 0);
    }

    public String toString() {
        return "CreateTeamTrialAccountArgs{sharingKey=" + getSharingKey() + ", sharingGroupId=" + getSharingGroupId() + ", groupNameKey=" + getGroupNameKey() + ", teamNameKey=" + getTeamNameKey() + ", isExistingGroupForHost=" + isExistingGroupForHost() + "}";
    }
}
