/*
 * A coroutine body that marks the trial promo as shown through the choose-plan presenter's
 * trialSyncer.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import kotlinx.coroutines.CoroutineScope

internal class ExpiredScreenCheckJob(private val presenter: ChoosePlanPresenter) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        presenter.trialSyncer.markTrialPromoShown()
    }

}
