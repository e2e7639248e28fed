/*
 * Builds the navigation actions from the multiple group sharing process screen to the shared
 * members and shared invitations screens. Each static factory returns a NavDirections object whose
 * private constructor checks that the arguments are non-null and stores them in a map.
 * getArguments copies them into a new Bundle under the same keys the matching Args classes read,
 * and getActionId names the navigation action. equals and hashCode include the action id as well
 * as the arguments.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class SharingFragmentDirections {
  /**
   * Both arguments are required; the constructor throws IllegalArgumentException if either is
   * null.
   */
  public static ActionToManyGroupsSharedMembers actionToManyGroupsSharedMembers(
      long[] sharedGroupIds, TeamMemberItemList teamMembers) {
    return new ActionToManyGroupsSharedMembers(sharedGroupIds, teamMembers);
  }

  public static ActionToManyGroupsSharedInvitations actionToManyGroupsSharedInvitations(
      long[] sharedGroupIds) {
    return new ActionToManyGroupsSharedInvitations(sharedGroupIds);
  }

  public static class ActionToManyGroupsSharedMembers implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionToManyGroupsSharedMembers(long[] sharedGroupIds,
        TeamMemberItemList teamMembers) {
      // sharedGroupIds is checked and stored before teamMembers is checked, so with both null the
      // error names sharedGroupIds.
      if (sharedGroupIds == null) {
        throw new IllegalArgumentException("Argument \"sharedGroupIds\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("sharedGroupIds", sharedGroupIds);
      if (teamMembers == null) {
        throw new IllegalArgumentException("Argument \"teamMembers\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("teamMembers", teamMembers);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Keys are copied only if present in the map. The constructor always adds both, so both
      // reach the bundle.
      Bundle __result = new Bundle();
      if (arguments.containsKey("sharedGroupIds")) {
        long[] sharedGroupIds = (long[]) arguments.get("sharedGroupIds");
        __result.putLongArray("sharedGroupIds", sharedGroupIds);
      }
      if (arguments.containsKey("teamMembers")) {
        TeamMemberItemList teamMembers = (TeamMemberItemList) arguments.get("teamMembers");
        // Parcelable is tried first, and a null teamMembers would also take this branch, stored as
        // a null Parcelable. Serializable is the fallback, and a type that is neither makes this
        // throw UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(TeamMemberItemList.class) || teamMembers == null) {
          __result.putParcelable("teamMembers", (Parcelable) Parcelable.class.cast(teamMembers));
        } else if (Serializable.class.isAssignableFrom(TeamMemberItemList.class)) {
          __result.putSerializable("teamMembers", (Serializable) Serializable.class.cast(teamMembers));
        } else {
          throw new UnsupportedOperationException(TeamMemberItemList.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // This id selects one action in the navigation graph; equals and hashCode include it, so two
      // objects with equal arguments but different actions differ.
      return R.id.action_multipleGroupSharingProcessFragment_to_manyGroupsSharedMembersFragment;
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
      ActionToManyGroupsSharedMembers that = (ActionToManyGroupsSharedMembers) object;
      if (arguments.containsKey("sharedGroupIds") != that.arguments.containsKey("sharedGroupIds")) {
        return false;
      }
      // The array comparison runs only after both objects were found to hold the key.
      if (getSharedGroupIds() != null ? !getSharedGroupIds().equals(that.getSharedGroupIds()) : that.getSharedGroupIds() != null) {
        return false;
      }
      if (arguments.containsKey("teamMembers") != that.arguments.containsKey("teamMembers")) {
        return false;
      }
      if (getTeamMembers() != null ? !getTeamMembers().equals(that.getTeamMembers()) : that.getTeamMembers() != null) {
        return false;
      }
      // The action id is compared last, after both arguments.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + java.util.Arrays.hashCode(getSharedGroupIds());
      result = 31 * result + (getTeamMembers() != null ? getTeamMembers().hashCode() : 0);
      // Example: for sharedGroupIds {5} and a members hash h, the running value is 67, then 2077 +
      // h, then 31 times that plus the action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMultipleGroupSharingProcessFragmentToManyGroupsSharedMembersFragment(actionId=" + getActionId() + "){"
          + "sharedGroupIds=" + getSharedGroupIds()
          + ", teamMembers=" + getTeamMembers()
          + "}";
    }
  }

  /**
   * Same shape as ActionToManyGroupsSharedMembers but with only sharedGroupIds, so getArguments
   * yields a bundle holding just that long array.
   */
  public static class ActionToManyGroupsSharedInvitations implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionToManyGroupsSharedInvitations(long[] sharedGroupIds) {
      // A null array is rejected at construction, so getArguments always has a value to copy.
      if (sharedGroupIds == null) {
        throw new IllegalArgumentException("Argument \"sharedGroupIds\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("sharedGroupIds", sharedGroupIds);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("sharedGroupIds")) {
        long[] sharedGroupIds = (long[]) arguments.get("sharedGroupIds");
        __result.putLongArray("sharedGroupIds", sharedGroupIds);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_multipleGroupSharingProcessFragment_to_manyGroupsSharedInvitationsFragment;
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
      ActionToManyGroupsSharedInvitations that = (ActionToManyGroupsSharedInvitations) object;
      if (arguments.containsKey("sharedGroupIds") != that.arguments.containsKey("sharedGroupIds")) {
        return false;
      }
      if (getSharedGroupIds() != null ? !getSharedGroupIds().equals(that.getSharedGroupIds()) : that.getSharedGroupIds() != null) {
        return false;
      }
      // The action id is compared last, after the array.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + java.util.Arrays.hashCode(getSharedGroupIds());
      // Example: for sharedGroupIds {5}, the value is 67 after the array step, and the result is
      // 31 * 67 + id = 2077 + id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMultipleGroupSharingProcessFragmentToManyGroupsSharedInvitationsFragment(actionId=" + getActionId() + "){"
          + "sharedGroupIds=" + getSharedGroupIds()
          + "}";
    }
  }
}
