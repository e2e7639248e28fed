/*
 * Passes the sharing type, group id and existing-group flag into the generated new-group action,
 * then navigates through the landing fragment's NavController. The landing fragment must be
 * attached to a navigation host when this runs, or findNavController throws.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope

// Coroutine block that opens the new group screen from the landing fragment.
internal class NavigateToCreateNewGroupScreen(
    private val sharingType: String,
    private val sharingGroupId: Long,
    private val isExistingGroupForHost: Boolean,
    private val landing: CreateTeamTrialLanding
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val action = CreateTeamTrialLandingDirections.toCreateTeamTrialNewGroup(
            sharingType,
            sharingGroupId,
            isExistingGroupForHost
        )

        landing.findNavController().navigate(action)
    }
}
