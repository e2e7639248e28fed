/*
 * Loads pending invites and current team members at the same time and merges them into one list
 * for the callback. Both requests start as async jobs in the caller's scope and are then awaited
 * in turn, so the slower one sets the total wait. The merged list is built only when both return
 * Success. Any other combination reports onFailed with no partial data.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.repositories.team.ListPendingInvitesApiRepository
import com.server.auditor.ssh.client.repositories.team.ListTeamMembersApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.teams.InviteResult
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class FetchExtendedTeamInvitesInteractor(
    private val pendingInvitesApiRepository: ListPendingInvitesApiRepository,
    private val listTeamMembersApiRepository: ListTeamMembersApiRepository,
    private val callback: Callback
) {

    suspend fun fetchExtendedTeamInvites(coroutineScope: CoroutineScope) {
        val pendingInvitesResultAsync : Deferred<ListPendingInvitesApiRepository.ListPendingInvitesResult> = coroutineScope.async {
            pendingInvitesApiRepository.listPendingInvites()
        }
        // Both jobs are started before either await, so the two requests overlap instead of
        // running one after the other.
        val listTeamMembersResultAsync : Deferred<ListTeamMembersApiRepository.ListTeamMembersResult> = coroutineScope.async {
            listTeamMembersApiRepository.listTeamMembers()
        }

        val pendingInvitesResult = pendingInvitesResultAsync.await()
        val listTeamMembersResult = listTeamMembersResultAsync.await()

        // One failed request is enough to discard the other result, even if that one succeeded.
        if (pendingInvitesResult is ListPendingInvitesApiRepository.ListPendingInvitesResult.Success &&
            listTeamMembersResult is ListTeamMembersApiRepository.ListTeamMembersResult.Success) {
            val invites = pendingInvitesResult.inviteResponse.results
            val members = listTeamMembersResult.inviteResponse.results

            callback.onTeamMembersLoaded(buildTeamMembers(invites, members))
        } else {
            callback.onFailed()
        }
    }

    /**
     * Invites come first, then members, and each group keeps its source order; for example, 2
     * invites and 3 members give 5 items, with the invites at indices 0 and 1.
     */
    private suspend fun buildTeamMembers(invites: List<InviteResult>, members: List<TeamMemberResult>): ArrayList<TeamMemberItem> {
        val teamMemberItemsList = arrayListOf<TeamMemberItem>()

        // Invite rows get false as the third flag and true as the last one.
        teamMemberItemsList.addAll(
            invites.map { inviteResult ->
                TeamMemberItem(inviteResult.email, inviteResult.role, false, true)
            }
        )

        // Member rows carry their own isAccessGranted value as the third flag and false as the
        // last one, which sets them apart from invite rows.
        teamMemberItemsList.addAll(
            members.map { memberResult ->
                TeamMemberItem(memberResult.email, memberResult.role, memberResult.isAccessGranted, false)
            }
        )

        return teamMemberItemsList
    }

    interface Callback {

        fun onTeamMembersLoaded(teamMembers: List<TeamMemberItem>)

        fun onFailed()
    }
}
