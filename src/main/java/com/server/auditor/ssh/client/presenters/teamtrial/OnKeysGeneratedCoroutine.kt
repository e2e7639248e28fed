/*
 * Suspend block for a coroutine scope that activates the loading presenter's sync service wrapper
 * with true.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import kotlinx.coroutines.CoroutineScope

internal class OnKeysGeneratedCoroutine(
    private val presenter: CreateTeamTrialLoadingPresenter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        presenter.syncServiceWrapper.activate(true)
    }
}
