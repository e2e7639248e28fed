/*
 * Holds the navigation arguments for the multiple group sharing process screen: one required long
 * array, groupIds, kept in a private map. fromBundle builds the only instances and throws
 * IllegalArgumentException when the key is absent or maps to null. getGroupIds returns the stored
 * array object.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.HashMap;

public class MultipleGroupSharingProcessFragmentArgs
    implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MultipleGroupSharingProcessFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static MultipleGroupSharingProcessFragmentArgs fromBundle(Bundle bundle) {
    MultipleGroupSharingProcessFragmentArgs __result = new MultipleGroupSharingProcessFragmentArgs();
    // The class loader is set before reading, so the bundle can unmarshal app classes if needed.
    bundle.setClassLoader(MultipleGroupSharingProcessFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("groupIds")) {
      long[] groupIds;
      groupIds = bundle.getLongArray("groupIds");
      if (groupIds == null) {
        throw new IllegalArgumentException("Argument \"groupIds\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("groupIds", groupIds);
    } else {
      throw new IllegalArgumentException("Required argument \"groupIds\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long[] getGroupIds() {
    return (long[]) arguments.get("groupIds");
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    MultipleGroupSharingProcessFragmentArgs that = (MultipleGroupSharingProcessFragmentArgs) object;
    // Two instances differ if only one holds groupIds; values are compared only after that.
    if (arguments.containsKey("groupIds") != that.arguments.containsKey("groupIds")) {
      return false;
    }
    if (getGroupIds() != null ? !getGroupIds().equals(that.getGroupIds()) : that.getGroupIds() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: for groupIds {1, 2}, Arrays.hashCode gives (31 + 1) * 31 + 2 = 994, so the result
    // is 31 + 994 = 1025.
    result = 31 * result + java.util.Arrays.hashCode(getGroupIds());
    return result;
  }

  @Override
  public String toString() {
    return "MultipleGroupSharingProcessFragmentArgs{"
        + "groupIds=" + getGroupIds()
        + "}";
  }
}
