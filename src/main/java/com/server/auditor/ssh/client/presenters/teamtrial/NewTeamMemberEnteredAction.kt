/*
 * Suspend action run with a CoroutineScope. It enables the presenter view's add-another-member
 * button only when the entered email has at least one non-whitespace character.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import kotlinx.coroutines.CoroutineScope

internal class NewTeamMemberEnteredAction(
    private val memberEmail: String,
    private val presenter: CreateTeamTrialSuccessPresenter
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val shouldEnableAddMemberButton = memberEmail.isNotBlank() && memberEmail.isNotEmpty()
        presenter.viewState.enableAddAnotherMemberButton(shouldEnableAddMemberButton)
    }
}
