/*
 * Builds the navigation directions out of the multiple group sharing process. Each factory packs
 * its arguments into a new Bundle under the keys the target screens read, then wraps that Bundle
 * with the action id in the private Action. Both targets receive the shared group ids under the
 * same key. The members screen also receives the parcelled team member list.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

// Where the group sharing process goes next: the invitation screen, or the screen of groups shared with the members.
public class MultipleGroupSharingProcessFragmentDirections {

    @NonNull
    public static NavDirections actionMultipleGroupSharingProcessFragmentToManyGroupsSharedInvitationsFragment(@NonNull long[] sharedGroupIds) {
        Bundle arguments = new Bundle();
        arguments.putLongArray("sharedGroupIds", sharedGroupIds);
        return new Action(R.id.action_multipleGroupSharingProcessFragment_to_manyGroupsSharedInvitationsFragment, arguments);
    }

    @NonNull
    public static NavDirections actionMultipleGroupSharingProcessFragmentToManyGroupsSharedMembersFragment(@NonNull long[] sharedGroupIds,
                                                                                                         @NonNull TeamMemberItemList teamMembers) {
        Bundle arguments = new Bundle();
        arguments.putLongArray("sharedGroupIds", sharedGroupIds);
        // putParcelable compiles only because TeamMemberItemList is Parcelable; the target reads
        // it back under "teamMembers".
        arguments.putParcelable("teamMembers", teamMembers);
        return new Action(R.id.action_multipleGroupSharingProcessFragment_to_manyGroupsSharedMembersFragment, arguments);
    }

    /**
     * Immutable pair of action id and arguments. getArguments hands back the same Bundle on every
     * call, not a new one.
     */
    private static final class Action implements NavDirections {
        private final int actionId;
        private final Bundle arguments;

        private Action(int actionId, Bundle arguments) {
            this.actionId = actionId;
            this.arguments = arguments;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }
}
