/*
 * Sends the team name and invite list to the server in one suspend call and turns the result into
 * one of three callbacks. On success it stores what the response carries before reporting, so
 * listeners that react to success find the account and team already saved. An Empty result counts
 * as a network error, and any other result counts as a failed creation.
 */
package com.server.auditor.ssh.client.interactors.teamtrial

import com.server.auditor.ssh.client.repositories.account.TeamTrialAccountInfoSaveRepository
import com.server.auditor.ssh.client.repositories.team.TeamTrialCreateApiRepository

// Creates the team of a team trial and keeps what the server answers: the account's plan, period,
// features and pro mode, and the new team.
class TeamTrialCreateInteractor(
    private val teamTrialCreateApiRepository: TeamTrialCreateApiRepository,
    private val teamTrialAccountInfoSaveRepository: TeamTrialAccountInfoSaveRepository,
    private val callback: TeamTrialCreateCallback
) {

    interface TeamTrialCreateCallback {
        fun onTeamTrialCreationSuccess()
        fun onTeamTrialCreationFailed()
        fun onTeamTrialCreationNetworkError()
    }

    suspend fun createTeamTrial(teamName: String, invites: List<String>) {
        when (val result = teamTrialCreateApiRepository.createTeamTrial(teamName, invites)) {
            is TeamTrialCreateApiRepository.Result.Success -> {
                val response = result.createTeamResponse
                // The account block may be missing. Then only the team info is saved, and user
                // info, features and pro mode stay as they were.
                response.account?.let { account ->
                    teamTrialAccountInfoSaveRepository.saveUserInfo(account)
                    teamTrialAccountInfoSaveRepository.saveFeaturesInfo(account)
                    teamTrialAccountInfoSaveRepository.updateProMode(account.proMode)
                }
                teamTrialAccountInfoSaveRepository.saveTeamInfo(response)
                callback.onTeamTrialCreationSuccess()
            }
            TeamTrialCreateApiRepository.Result.Empty -> callback.onTeamTrialCreationNetworkError()
            else -> callback.onTeamTrialCreationFailed()
        }
    }
}
