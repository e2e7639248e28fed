/*
 * Builds the navigation action that leads from the multi-group search screen to the group sharing
 * process screen and carries the chosen group ids. The static factory is the only way to create
 * the action because the constructor is private. The constructor rejects a null array and stores
 * it in a private map under groupIds. getArguments then copies it into a Bundle under that same
 * key for the destination to read. The action id is a fixed resource id, so two actions differ
 * only in their arrays.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.Arrays;
import java.util.HashMap;

public class ShareMultipleGroupsWithSearchDirections {

    @NonNull
    public static ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment actionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(@NonNull long[] groupIds) {
        return new ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(groupIds);
    }

    public static class ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment implements NavDirections {
        /**
         * Raw map keyed by argument name; groupIds is the only key ever put into it.
         */
        private final HashMap arguments = new HashMap();

        private ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(@NonNull long[] groupIds) {
            if (groupIds == null) {
                // Failing at construction keeps a null from reaching getArguments, where the
                // destination would otherwise receive a missing array.
                throw new IllegalArgumentException("Argument \"groupIds\" is marked as non-null but was passed a null value.");
            }
            arguments.put("groupIds", groupIds);
        }

        @Override
        public int getActionId() {
            return R.id.action_shareMultipleGroupsWithSearch_to_multipleGroupSharingProcessFragment;
        }

        @Override
        public Bundle getArguments() {
            // A new Bundle is built on each call, so callers can change it without affecting this
            // action's map.
            Bundle result = new Bundle();
            if (arguments.containsKey("groupIds")) {
                long[] groupIds = (long[]) arguments.get("groupIds");
                result.putLongArray("groupIds", groupIds);
            }
            return result;
        }

        
        public long[] getGroupIds() {
            return (long[]) arguments.get("groupIds");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment that = (ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment) object;
            if (arguments.containsKey("groupIds") != that.arguments.containsKey("groupIds")) {
                return false;
            }
            if (getGroupIds() != null ? !getGroupIds().equals(that.getGroupIds()) : that.getGroupIds() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Arrays.hashCode hashes the array's elements and gives 0 for a null array.
            result = 31 * result + Arrays.hashCode(getGroupIds());
            // For an empty array the element hash is 1, so the result is 31*(31*1+1) + actionId =
            // 992 + actionId.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(actionId=" + getActionId() + "){"
                    + "groupIds=" + getGroupIds()
                    + "}";
        }
    }
}
