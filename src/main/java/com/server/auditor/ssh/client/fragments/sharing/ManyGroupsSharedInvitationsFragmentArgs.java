/*
 * Holds the navigation arguments for the shared invitations screen: one required long array,
 * sharedGroupIds, kept in a private map. The private constructor makes fromBundle the only way to
 * build an instance. fromBundle rejects a bundle without the key or with a null value, so
 * getSharedGroupIds never returns null. equals, hashCode and toString all read the same map entry.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.HashMap;

public class ManyGroupsSharedInvitationsFragmentArgs
    implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ManyGroupsSharedInvitationsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ManyGroupsSharedInvitationsFragmentArgs fromBundle(Bundle bundle) {
    ManyGroupsSharedInvitationsFragmentArgs __result = new ManyGroupsSharedInvitationsFragmentArgs();
    // The class loader is set before any value is read, so the bundle can unmarshal app classes.
    bundle.setClassLoader(ManyGroupsSharedInvitationsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("sharedGroupIds")) {
      long[] sharedGroupIds;
      sharedGroupIds = bundle.getLongArray("sharedGroupIds");
      if (sharedGroupIds == null) {
        throw new IllegalArgumentException("Argument \"sharedGroupIds\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("sharedGroupIds", sharedGroupIds);
    } else {
      // A missing key and a null value both raise IllegalArgumentException, each with its own
      // message.
      throw new IllegalArgumentException("Required argument \"sharedGroupIds\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long[] getSharedGroupIds() {
    return (long[]) arguments.get("sharedGroupIds");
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
    ManyGroupsSharedInvitationsFragmentArgs that = (ManyGroupsSharedInvitationsFragmentArgs) object;
    // Two instances differ if only one holds the key; values are compared only after that.
    if (arguments.containsKey("sharedGroupIds") != that.arguments.containsKey("sharedGroupIds")) {
      return false;
    }
    if (getSharedGroupIds() != null ? !getSharedGroupIds().equals(that.getSharedGroupIds()) : that.getSharedGroupIds() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: for sharedGroupIds {5}, Arrays.hashCode gives 31 * 1 + 5 = 36, and the result is 31
    // * 1 + 36 = 67.
    result = 31 * result + java.util.Arrays.hashCode(getSharedGroupIds());
    return result;
  }

  @Override
  public String toString() {
    return "ManyGroupsSharedInvitationsFragmentArgs{"
        + "sharedGroupIds=" + getSharedGroupIds()
        + "}";
  }
}
