package com.server.auditor.ssh.client.interactors.teamtrial

import android.content.Context
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository

// The team trial screens' local data: the group being shared (its name and hosts count) and the
// name proposed for a new shared group.
class TeamTrialDBEntitiesInteractor(
    private val teamTrialDBEntitiesRepository: TeamTrialDBEntitiesRepository,
    private val callback: TeamTrialDBEntitiesCallback
) {

    interface TeamTrialDBEntitiesCallback {
        fun onGroupParametersLoaded(groupParameters: TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters)
        fun onDBEntitiesLoaded(defaultGroupName: String)
    }

    suspend fun getGroupParameters(context: Context, groupId: Long) {
        callback.onGroupParametersLoaded(teamTrialDBEntitiesRepository.getGroupParameters(context, groupId))
    }

    fun sendDBEntities(context: Context) {
        callback.onDBEntitiesLoaded(teamTrialDBEntitiesRepository.getDefaultGroupName(context))
    }
}
