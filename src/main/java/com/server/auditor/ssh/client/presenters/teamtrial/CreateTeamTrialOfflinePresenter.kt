/*
 * Presenter for the retry screen shown when a team-trial request needs repeating. It keeps the
 * sharing data it was built with, so Retry can hand that data back to the view to resend the last
 * server request. Back and Close only navigate up or end the flow.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.RetryFlowView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialOfflinePresenter(private val createTeamTrialSharingData: CreateTeamTrialSharingData) : MvpPresenter<RetryFlowView>() {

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

    fun onRetryButtonClicked() {
        presenterScope.launch {
            viewState.retryLastServerRequest(createTeamTrialSharingData)
        }
    }

}
