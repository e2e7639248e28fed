/*
 * Hands Moxy the view state for this presenter; every getViewState call builds a new
 * CompanyDetailsViewState.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CompanyDetailsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateTeamTrialNewGroupPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CompanyDetailsViewState()
}
