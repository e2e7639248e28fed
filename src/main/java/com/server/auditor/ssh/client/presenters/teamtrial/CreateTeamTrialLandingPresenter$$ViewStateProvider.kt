/*
 * Supplies Moxy with the view state for CreateTeamTrialLandingPresenter, so its view commands go
 * through a GroupSelectionViewState instance.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.GroupSelectionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateTeamTrialLandingPresenter$$ViewStateProvider`() : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return GroupSelectionViewState()
    }
}
