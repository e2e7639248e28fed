/*
 * Builds the navigation action from snippet sharing to its success screen and passes along the
 * shared snippet ids. The factory creates the action, whose private constructor rejects null and
 * stores the array. getArguments puts the array in a Bundle under snippetsIds, the same key that
 * ShareSnippetsSuccessArgs.fromBundle requires. The two must therefore keep that key in step.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.Arrays;
import java.util.HashMap;

public class ShareSnippetsToSuccessDirections {

    @NonNull
    public static ActionShareSnippetsToShareSnippetsSuccess actionShareSnippetsToShareSnippetsSuccess(@NonNull long[] snippetsIds) {
        return new ActionShareSnippetsToShareSnippetsSuccess(snippetsIds);
    }

    public static class ActionShareSnippetsToShareSnippetsSuccess implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Private, so the static factory is the only way in, and the non-null rule always applies.
         */
        private ActionShareSnippetsToShareSnippetsSuccess(@NonNull long[] snippetsIds) {
            if (snippetsIds == null) {
                throw new IllegalArgumentException("Argument \"snippetsIds\" is marked as non-null but was passed a null value.");
            }
            arguments.put("snippetsIds", snippetsIds);
        }

        @Override
        public int getActionId() {
            // A fixed id, so equals and hashCode depend in practice only on the snippet id array.
            return R.id.action_shareSnippets_to_shareSnippetsSuccess;
        }

        @Override
        public Bundle getArguments() {
            // A fresh Bundle on each call; it is empty only if the key was never stored, which the
            // constructor rules out.
            Bundle result = new Bundle();
            if (arguments.containsKey("snippetsIds")) {
                long[] snippetsIds = (long[]) arguments.get("snippetsIds");
                result.putLongArray("snippetsIds", snippetsIds);
            }
            return result;
        }

        
        public long[] getSnippetsIds() {
            return (long[]) arguments.get("snippetsIds");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionShareSnippetsToShareSnippetsSuccess that = (ActionShareSnippetsToShareSnippetsSuccess) object;
            if (arguments.containsKey("snippetsIds") != that.arguments.containsKey("snippetsIds")) {
                return false;
            }
            if (getSnippetsIds() != null ? !getSnippetsIds().equals(that.getSnippetsIds()) : that.getSnippetsIds() != null) {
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
            result = 31 * result + Arrays.hashCode(getSnippetsIds());
            // For {1,2} the array hash is (31*1+1)*31+2 = 994. The result is then 31*(31*1+994) +
            // actionId = 31775 + actionId.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionShareSnippetsToShareSnippetsSuccess(actionId=" + getActionId() + "){" + "snippetsIds=" + getSnippetsIds() + "}";
        }
    }
}
