package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.auth.ExpiredViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its generated class name.
class `ExpiredSubscriptionStartPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ExpiredViewState()
    }
}
