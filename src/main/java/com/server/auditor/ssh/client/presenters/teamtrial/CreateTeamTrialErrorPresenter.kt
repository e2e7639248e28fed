/*
 * Handles the error screen of the team trial flow. Each handler forwards one user action to the
 * view. Retry passes back the sharing data given to the constructor so that the view can repeat
 * the request.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.FinishFlowView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialErrorPresenter(
    private val createTeamTrialSharingData: CreateTeamTrialSharingData
) : MvpPresenter<FinishFlowView>() {

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onCloseButtonClicked() {
        presenterScope.launch {
            viewState.finishFlow()
        }
    }

    /**
     * The data given at construction is passed unchanged on every retry.
     */
    fun onRetryButtonClicked() {
        presenterScope.launch {
            viewState.retryLastServerRequest(createTeamTrialSharingData)
        }
    }

}
