/*
 * Holds the three arguments of the team-trial landing destination (a sharing key string, a sharing
 * group id and a group name key) and moves them between a Bundle and typed getters. Both
 * fromBundle and Builder produce instances. fromBundle fills any absent key with its default
 * ("GROUP_SHARING", -1L or ""), while Builder stores only the values its setters were given.
 * toBundle writes all three keys back and uses the same defaults for any key missing from the map.
 * Null strings are rejected with IllegalArgumentException by fromBundle and by the setters.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CreateTeamTrialLandingArgs implements NavArgs {
    /**
     * One store for all three values, keyed by Bundle name; the group id is kept boxed as a Long
     * and unboxed by casts on the way out.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private CreateTeamTrialLandingArgs() {
    }

    @SuppressWarnings("unchecked")
    private CreateTeamTrialLandingArgs(HashMap argumentsMap) {
        // putAll copies the Builder's entries, so later setter calls on that Builder do not change
        // this instance.
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static CreateTeamTrialLandingArgs fromBundle(Bundle bundle) {
        CreateTeamTrialLandingArgs __result = new CreateTeamTrialLandingArgs();
        bundle.setClassLoader(CreateTeamTrialLandingArgs.class.getClassLoader());
        // The containsKey test tells the two cases apart: an absent key falls back to
        // "GROUP_SHARING", but a key that is present with a null value is rejected just below.
        if (bundle.containsKey("sharing_key")) {
            String sharingKey;
            sharingKey = bundle.getString("sharing_key");
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("sharing_key", sharingKey);
        } else {
            __result.arguments.put("sharing_key", "GROUP_SHARING");
        }
        if (bundle.containsKey("sharingGroupId")) {
            long sharingGroupId;
            // Bundle.getLong returns 0 instead of throwing when the key holds a value of another
            // type.
            sharingGroupId = bundle.getLong("sharingGroupId");
            __result.arguments.put("sharingGroupId", sharingGroupId);
        } else {
            // Used when the Bundle has no id, so getSharingGroupId on an instance from fromBundle
            // always has a value to unbox.
            __result.arguments.put("sharingGroupId", -1L);
        }
        if (bundle.containsKey("groupNameKey")) {
            String groupNameKey;
            groupNameKey = bundle.getString("groupNameKey");
            if (groupNameKey == null) {
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("groupNameKey", groupNameKey);
        } else {
            __result.arguments.put("groupNameKey", "");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getSharingKey() {
        return (String) arguments.get("sharing_key");
    }

    @SuppressWarnings("unchecked")
    public long getSharingGroupId() {
        // Casting the stored Object to long unboxes the Long kept in the map.
        return (long) arguments.get("sharingGroupId");
    }

    @SuppressWarnings("unchecked")
    public String getGroupNameKey() {
        return (String) arguments.get("groupNameKey");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (this.arguments.containsKey("sharing_key")) {
            String sharingKey = (String) this.arguments.get("sharing_key");
            __result.putString("sharing_key", sharingKey);
        } else {
            __result.putString("sharing_key", "GROUP_SHARING");
        }
        if (this.arguments.containsKey("sharingGroupId")) {
            long sharingGroupId = (long) this.arguments.get("sharingGroupId");
            __result.putLong("sharingGroupId", sharingGroupId);
        } else {
            __result.putLong("sharingGroupId", -1L);
        }
        if (this.arguments.containsKey("groupNameKey")) {
            String groupNameKey = (String) this.arguments.get("groupNameKey");
            __result.putString("groupNameKey", groupNameKey);
        } else {
            __result.putString("groupNameKey", "");
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        CreateTeamTrialLandingArgs that = (CreateTeamTrialLandingArgs) object;
        // Key presence is compared before values, so a Builder-made instance without a key differs
        // from one holding that key's default, for example an unset sharing key against
        // "GROUP_SHARING".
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
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getSharingKey() != null ? getSharingKey().hashCode() : 0);
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for the default -1L,
        // 0xFFFFFFFFFFFFFFFF ^ 0x00000000FFFFFFFF is 0xFFFFFFFF00000000, which casts to int 0.
        result = 31 * result + (int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32));
        result = 31 * result + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CreateTeamTrialLandingArgs{"
                + "sharingKey=" + getSharingKey()
                + ", sharingGroupId=" + getSharingGroupId()
                + ", groupNameKey=" + getGroupNameKey()
                + "}";
    }

    /**
     * Builds arguments from scratch; unlike fromBundle it applies no defaults, so any key never
     * set stays absent from the built instance.
     */
    public static class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        @SuppressWarnings("unchecked")
        public CreateTeamTrialLandingArgs build() {
            CreateTeamTrialLandingArgs result = new CreateTeamTrialLandingArgs(arguments);
            return result;
        }

        public Builder setSharingKey(String sharingKey) {
            // Applies the same non-null rule as fromBundle, so a null fails at set time instead of
            // at build time.
            if (sharingKey == null) {
                throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("sharing_key", sharingKey);
            return this;
        }

        public Builder setSharingGroupId(long sharingGroupId) {
            this.arguments.put("sharingGroupId", sharingGroupId);
            return this;
        }

        public Builder setGroupNameKey(String groupNameKey) {
            if (groupNameKey == null) {
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("groupNameKey", groupNameKey);
            return this;
        }
    }
}
