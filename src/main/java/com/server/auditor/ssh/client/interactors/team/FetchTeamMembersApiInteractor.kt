/*
 * Fetches team members once and turns the repository's result into one of three callbacks. Success
 * passes its member list on, Error and Failed both map to onError, and Offline maps to onEmpty.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository

class FetchTeamMembersApiInteractor(private val fetchTeamMembersApiRepository: FetchTeamMembersApiRepository,
                                    private val callback: Callback) {

    suspend fun fetchTeamMembers(){
        handleFetchResult(fetchTeamMembersApiRepository.fetchTeamMembers())
    }

    private suspend fun handleFetchResult(result : FetchTeamMembersApiRepository.FetchTeamMembersResult){
        when(result){
            is FetchTeamMembersApiRepository.FetchTeamMembersResult.Success -> {
                callback.onMembersLoaded(result.teamMembers)
            }
            is FetchTeamMembersApiRepository.FetchTeamMembersResult.Error, is FetchTeamMembersApiRepository.FetchTeamMembersResult.Failed -> {
                callback.onError()
            }
            // Offline is matched by equality instead of a type check, and it reports onEmpty
            // rather than onError.
            FetchTeamMembersApiRepository.FetchTeamMembersResult.Offline -> {
                callback.onEmpty()
            }
        }

    }

    interface Callback{
        fun onMembersLoaded(teamMembers : List<TeamMember>)
        fun onError()
        fun onEmpty()
    }
}
