package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import kotlinx.coroutines.CoroutineScope

// Coroutine block of the account screen: shows the password's strength warning, or hides it when there is none.
internal class UpdatePasswordWarning(
    private val warning: String,
    private val fragment: CreateTeamTrialAccount
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (warning.isNotEmpty()) {
            fragment.showPasswordWarning(warning)
        } else {
            fragment.hidePasswordWarning()
        }
    }
}
