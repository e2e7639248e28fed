/*
 * Holds the navigation arguments for the shared members screen: a required long array,
 * sharedGroupIds, and a required TeamMemberItemList, teamMembers, kept in a private map.
 * fromBundle reads and validates them in that order, so a bundle missing both reports
 * sharedGroupIds. Each getter returns the object stored in the map. equals checks key presence and
 * then value for each argument in turn, and hashCode folds both values into one number.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class ManyGroupsSharedMembersFragmentArgs
    implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ManyGroupsSharedMembersFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ManyGroupsSharedMembersFragmentArgs fromBundle(Bundle bundle) {
    ManyGroupsSharedMembersFragmentArgs __result = new ManyGroupsSharedMembersFragmentArgs();
    // Setting the class loader first lets the bundle unmarshal TeamMemberItemList, an app class,
    // when teamMembers is read.
    bundle.setClassLoader(ManyGroupsSharedMembersFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("sharedGroupIds")) {
      long[] sharedGroupIds;
      sharedGroupIds = bundle.getLongArray("sharedGroupIds");
      if (sharedGroupIds == null) {
        throw new IllegalArgumentException("Argument \"sharedGroupIds\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("sharedGroupIds", sharedGroupIds);
    } else {
      throw new IllegalArgumentException("Required argument \"sharedGroupIds\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("teamMembers")) {
      TeamMemberItemList teamMembers;
      // This type check is on the class and runs before the value is read. If TeamMemberItemList
      // were neither Parcelable nor Serializable, UnsupportedOperationException would be thrown
      // even with the key present.
      if (Parcelable.class.isAssignableFrom(TeamMemberItemList.class) || Serializable.class.isAssignableFrom(TeamMemberItemList.class)) {
        teamMembers = (TeamMemberItemList) bundle.get("teamMembers");
      } else {
        throw new UnsupportedOperationException(TeamMemberItemList.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that maps to null still fails, with IllegalArgumentException.
      if (teamMembers == null) {
        throw new IllegalArgumentException("Argument \"teamMembers\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("teamMembers", teamMembers);
    } else {
      throw new IllegalArgumentException("Required argument \"teamMembers\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long[] getSharedGroupIds() {
    return (long[]) arguments.get("sharedGroupIds");
  }

  @SuppressWarnings("unchecked")
  public TeamMemberItemList getTeamMembers() {
    return (TeamMemberItemList) arguments.get("teamMembers");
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
    ManyGroupsSharedMembersFragmentArgs that = (ManyGroupsSharedMembersFragmentArgs) object;
    if (arguments.containsKey("sharedGroupIds") != that.arguments.containsKey("sharedGroupIds")) {
      return false;
    }
    if (getSharedGroupIds() != null ? !getSharedGroupIds().equals(that.getSharedGroupIds()) : that.getSharedGroupIds() != null) {
      return false;
    }
    // The teamMembers checks run only after sharedGroupIds matched, mirroring the order used for
    // that array.
    if (arguments.containsKey("teamMembers") != that.arguments.containsKey("teamMembers")) {
      return false;
    }
    if (getTeamMembers() != null ? !getTeamMembers().equals(that.getTeamMembers()) : that.getTeamMembers() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + java.util.Arrays.hashCode(getSharedGroupIds());
    // A null teamMembers adds 0. Example: sharedGroupIds {5} gives 67 after the first step, then
    // 31 * 67 + h = 2077 + h for a members hash h.
    result = 31 * result + (getTeamMembers() != null ? getTeamMembers().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ManyGroupsSharedMembersFragmentArgs{"
        + "sharedGroupIds=" + getSharedGroupIds()
        + ", teamMembers=" + getTeamMembers()
        + "}";
  }
}
