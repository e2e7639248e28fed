/*
 * Builds the navigation action from the choose-group step to the company-details step, carrying a
 * sharing key, a group id, a group name key and the existing-group flag. The static factory
 * forwards to the private constructor, which rejects a null sharing key or group name key and
 * otherwise stores all four values. getArguments writes them into a Bundle under exactly the four
 * keys, with the same types, that CreateTeamTrialCompanyDetailsArgs.fromBundle requires. Such a
 * Bundle therefore passes every check in that method.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class CreateTeamTrialChooseGroupDirections {
    /**
     * Parameter order matters: str is the sharing key, j the group id, str2 the group name key and
     * z the flag. Swapping the two strings still compiles but sends each one under the other's
     * key.
     */
    public static ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(String str, long j, String str2, boolean z) {
        return new ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(str, j, str2, z);
    }

    public static class ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails implements NavDirections {
        /**
         * The key strings here double as the Bundle keys in getArguments.
         */
        private final HashMap values = new HashMap();

        @Override
        public int getActionId() {
            // A constant resource id, which equals and hashCode both include.
            return R.id.action_createTeamTrialChooseGroup_to_createTeamTrialCompanyDetails;
        }

        public String getSharingKey() {
            return (String) this.values.get("sharing_key");
        }

        public long getSharingGroupId() {
            return ((Long) this.values.get("sharingGroupId")).longValue();
        }

        public String getGroupNameKey() {
            return (String) this.values.get("groupNameKey");
        }

        public boolean isExistingGroupForHost() {
            return ((Boolean) this.values.get("isExistingGroupForHost")).booleanValue();
        }

        private ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(String str, long j, String str2, boolean z) {
            // The sharing key is checked before anything is stored, and the group name key after
            // the first two entries. A throw aborts construction, so no instance with partial
            // entries escapes.
            if (str != null) {
                this.values.put("sharing_key", str);
                // A long needs no null check, and any value, including 0 or a negative one, is
                // stored as is.
                this.values.put("sharingGroupId", Long.valueOf(j));
                if (str2 != null) {
                    this.values.put("groupNameKey", str2);
                    this.values.put("isExistingGroupForHost", Boolean.valueOf(z));
                    return;
                }
                throw new IllegalArgumentException("Argument \"groupNameKey\" is marked as non-null but was passed a null value.");
            }
            throw new IllegalArgumentException("Argument \"sharing_key\" is marked as non-null but was passed a null value.");
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            // Each containsKey guard passes, because the constructor stores all four keys.
            // putString, putLong and putBoolean keep the types that fromBundle reads back with
            // getString, getLong and getBoolean.
            if (this.values.containsKey("sharing_key")) {
                bundle.putString("sharing_key", (String) this.values.get("sharing_key"));
            }
            if (this.values.containsKey("sharingGroupId")) {
                bundle.putLong("sharingGroupId", ((Long) this.values.get("sharingGroupId")).longValue());
            }
            if (this.values.containsKey("groupNameKey")) {
                bundle.putString("groupNameKey", (String) this.values.get("groupNameKey"));
            }
            if (this.values.containsKey("isExistingGroupForHost")) {
                bundle.putBoolean("isExistingGroupForHost", ((Boolean) this.values.get("isExistingGroupForHost")).booleanValue());
            }
            return bundle;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.class != obj.getClass()) {
                return false;
            }
            ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails = (ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails) obj;
            if (this.values.containsKey("sharing_key") != actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.values.containsKey("sharing_key")) {
                return false;
            }
            if (getSharingKey() == null ? actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.getSharingKey() != null : !getSharingKey().equals(actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.getSharingKey())) {
                return false;
            }
            if (this.values.containsKey("sharingGroupId") != actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.values.containsKey("sharingGroupId") || getSharingGroupId() != actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.getSharingGroupId() || this.values.containsKey("groupNameKey") != actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.values.containsKey("groupNameKey")) {
                return false;
            }
            if (getGroupNameKey() == null ? actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.getGroupNameKey() == null : getGroupNameKey().equals(actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.getGroupNameKey())) {
                // The action id is compared last. It is constant, so two actions differ only by
                // their four values.
                return this.values.containsKey("isExistingGroupForHost") == actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.values.containsKey("isExistingGroupForHost") && isExistingGroupForHost() == actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.isExistingGroupForHost() && getActionId() == actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails.getActionId();
            }
            return false;
        }

        public int hashCode() {
            // Uses one more round than the Args classes: with key hash k, folded id f, name hash
            // n, flag b (1 or 0) and action id a, the result is ((((k + 31) * 31 + f) * 31 + n) *
            // 31 + b) * 31 + a.
            return (((((((((getSharingKey() != null ? getSharingKey().hashCode() : 0) + 31) * 31) + ((int) (getSharingGroupId() ^ (getSharingGroupId() >>> 32)))) * 31) + (getGroupNameKey() != null ? getGroupNameKey().hashCode() : 0)) * 31) + (isExistingGroupForHost() ? 1 : 0)) * 31) + getActionId();
        }

        public String toString() {
            return "ActionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(actionId=" + getActionId() + "){sharingKey=" + getSharingKey() + ", sharingGroupId=" + getSharingGroupId() + ", groupNameKey=" + getGroupNameKey() + ", isExistingGroupForHost=" + isExistingGroupForHost() + "}";
        }
    }
}
