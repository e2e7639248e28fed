/*
 * Supplies the Moxy view state for the presenter by returning a new TeamTrialMembersViewState each
 * time getViewState is called.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialMembersViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TeamTrialExpiresSomeDaysManagePlanPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamTrialMembersViewState()
}
