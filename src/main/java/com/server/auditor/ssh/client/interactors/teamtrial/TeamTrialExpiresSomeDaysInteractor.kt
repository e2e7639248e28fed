package com.server.auditor.ssh.client.interactors.teamtrial

import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import com.server.auditor.ssh.client.repositories.GroupDBRepository

// Picks the team-trial screen that the sync panel's subtitle opens (SyncPanelViewHolder.openTeamTrialScreen):
// SHARE_GROUP_AND_INVITE (share a group, then invite), INVITE_MEMBERS, SHARE_GROUP, MANAGE_PLAN.
class TeamTrialExpiresSomeDaysInteractor(
    private val keyValueStorage: SecureStorage,
    private val groupDBRepository: GroupDBRepository,
    private val callback: TeamTrialExpiresCallback
) {

    interface TeamTrialExpiresCallback {
        fun onScreenTypeReceived(screenType: Int)
    }

    suspend fun requestScreenType() {
        val hasSharedGroups = groupDBRepository.listAvailableSharedGroups().isNotEmpty()
        val hasMembers = readMembersCount() > 1
        val screenType = when {
            hasSharedGroups && hasMembers -> MANAGE_PLAN
            hasMembers -> SHARE_GROUP
            hasSharedGroups -> INVITE_MEMBERS
            else -> SHARE_GROUP_AND_INVITE
        }
        callback.onScreenTypeReceived(screenType)
    }

    // The team's members count as the sync stored it ("teamInfoMembersCount"); the owner is one of them.
    private fun readMembersCount(): Int =
        String(keyValueStorage.getBytes2(TEAM_INFO_MEMBERS_COUNT, ByteArray(0)), Charsets.UTF_8).toIntOrNull() ?: 0

    companion object {
        const val SHARE_GROUP_AND_INVITE = 0
        const val INVITE_MEMBERS = 1
        const val SHARE_GROUP = 2
        const val MANAGE_PLAN = 3
        private const val TEAM_INFO_MEMBERS_COUNT = "7465616D496E666F4D656D62657273436F756E74"
    }
}
