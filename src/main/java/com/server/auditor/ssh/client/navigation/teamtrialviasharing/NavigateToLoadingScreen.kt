/*
 * This is a suspend block that the account screen runs in a coroutine. It packs the sharing
 * choice, the team name and the account credentials into one CreateTeamTrialSharingData and
 * follows the navigation action to the loading screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import kotlinx.coroutines.CoroutineScope

// Coroutine block that opens the loading screen (account registration, team creation and sharing)
// from the account screen with what the user entered.
internal class NavigateToLoadingScreen(
    private val sharingType: String,
    private val sharingGroupId: Long,
    private val sharingGroupName: String,
    private val teamName: String,
    private val accountPass: String,
    private val accountEmail: String,
    private val isExistingGroupForHost: Boolean,
    private val fragment: CreateTeamTrialAccount
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Arguments are passed by position in a different order from this class's fields (the
        // group flag, then e-mail, then password), so they must follow the data class's
        // constructor.
        val sharingData = CreateTeamTrialSharingData(
            sharingType,
            sharingGroupId,
            sharingGroupName,
            teamName,
            isExistingGroupForHost,
            accountEmail,
            accountPass
        )
        // findNavController throws unless the fragment sits in a NavHost, so the block must run
        // while it is attached.
        fragment.findNavController().navigate(
            CreateTeamTrialAccountDirections.actionCreateTeamTrialAccountToCreateTeamTrialLoading(sharingData)
        )
    }
}
