/*
 * Holds the arguments for the snippet sharing screen, which are one required array of snippet ids.
 * fromBundle parses an incoming Bundle and throws if the snippetsIds key is missing or maps to
 * null. The builder applies the same non-null check when code creates the arguments directly.
 * toBundle writes the array back under the same key, so passing its result to fromBundle gives
 * equal contents. Every path fills the private map that getSnippetsIds reads.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.HashMap;

public class ShareSnippetsArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private ShareSnippetsArgs() {
    }

    /**
     * Used only by the builder; it copies the builder's entries instead of sharing that map.
     */
    private ShareSnippetsArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static ShareSnippetsArgs fromBundle(@NonNull Bundle bundle) {
        ShareSnippetsArgs __result = new ShareSnippetsArgs();
        bundle.setClassLoader(ShareSnippetsArgs.class.getClassLoader());
        if (bundle.containsKey("snippetsIds")) {
            long[] snippetsIds;
            snippetsIds = bundle.getLongArray("snippetsIds");
            // The key can be present yet hold null, for example when putLongArray was given null.
            // That case is rejected here, separately from a missing key.
            if (snippetsIds == null) {
                throw new IllegalArgumentException("Argument \"snippetsIds\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("snippetsIds", snippetsIds);
        } else {
            // There is no default value, so a missing key is an error and never becomes an empty
            // array.
            throw new IllegalArgumentException("Required argument \"snippetsIds\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    
    /**
     * Never null for instances from fromBundle or the builder, since both reject null before
     * storing.
     */
    public long[] getSnippetsIds() {
        return (long[]) arguments.get("snippetsIds");
    }

    
    /**
     * The key is written only when present, and it always is for instances made through fromBundle
     * or the builder.
     */
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("snippetsIds")) {
            long[] snippetsIds = (long[]) arguments.get("snippetsIds");
            __result.putLongArray("snippetsIds", snippetsIds);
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
        ShareSnippetsArgs that = (ShareSnippetsArgs) object;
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
        // Depends only on the array's contents. For {5}, Arrays.hashCode gives 31*1+5 = 36, so the
        // result is 31*1+36 = 67.
        result = 31 * result + Arrays.hashCode(getSnippetsIds());
        return result;
    }

    @Override
    public String toString() {
        return "ShareSnippetsArgs{"
                + "snippetsIds=" + getSnippetsIds()
                + "}";
    }

    /**
     * The required array is taken in the constructor, and there are no optional arguments left to
     * set.
     */
    public static class ShareSnippetsArgsBuilder {
        private final HashMap arguments = new HashMap();

        public ShareSnippetsArgsBuilder(@NonNull long[] snippetsIds) {
            if (snippetsIds == null) {
                throw new IllegalArgumentException("Argument \"snippetsIds\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("snippetsIds", snippetsIds);
        }

        @NonNull
        public ShareSnippetsArgs build() {
            // The new instance copies the map, so it holds the same array that was passed to the
            // builder constructor.
            ShareSnippetsArgs result = new ShareSnippetsArgs(arguments);
            return result;
        }

        
    }
}
