/*
 * A coroutine body that shows the given password warning on the account presenter's view, or hides
 * the warning when the text is empty.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import kotlinx.coroutines.CoroutineScope

internal class UpdateWarningJob(
    private val warning: String,
    private val presenter: CreateTeamTrialAccountPresenter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (warning.isNotEmpty()) {
            presenter.viewState.showPasswordWarning(warning)
        } else {
            presenter.viewState.hidePasswordWarning()
        }
    }

}
