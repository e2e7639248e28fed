/*
 * Reads the arguments of the snippet sharing success screen, which are one required array of
 * snippet ids. fromBundle takes the array from the incoming Bundle and throws if the key is
 * missing or holds null. The class has no builder and no toBundle, so instances come only from
 * parsing a Bundle.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.HashMap;

public class ShareSnippetsSuccessArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private ShareSnippetsSuccessArgs() {
    }

    @NonNull
    public static ShareSnippetsSuccessArgs fromBundle(@NonNull Bundle bundle) {
        ShareSnippetsSuccessArgs __result = new ShareSnippetsSuccessArgs();
        bundle.setClassLoader(ShareSnippetsSuccessArgs.class.getClassLoader());
        // The key must match the one the incoming action writes, or this required-argument check
        // throws.
        if (bundle.containsKey("snippetsIds")) {
            long[] snippetsIds;
            snippetsIds = bundle.getLongArray("snippetsIds");
            // A present key holding null is rejected on its own, apart from the missing-key case.
            if (snippetsIds == null) {
                throw new IllegalArgumentException("Argument \"snippetsIds\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("snippetsIds", snippetsIds);
        } else {
            throw new IllegalArgumentException("Required argument \"snippetsIds\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    
    /**
     * Non-null for every instance, because fromBundle either stores a checked array or throws.
     */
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
        ShareSnippetsSuccessArgs that = (ShareSnippetsSuccessArgs) object;
        if (arguments.containsKey("snippetsIds") != that.arguments.containsKey("snippetsIds")) {
            return false;
        }
        if (getSnippetsIds() != null ? !getSnippetsIds().equals(that.getSnippetsIds()) : that.getSnippetsIds() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // For an empty array Arrays.hashCode returns 1, which gives 31*1+1 = 32.
        result = 31 * result + Arrays.hashCode(getSnippetsIds());
        return result;
    }

    @Override
    public String toString() {
        return "ShareSnippetsSuccessArgs{"
                + "snippetsIds=" + getSnippetsIds()
                + "}";
    }
}
