package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.ConfigureTwoFactorAuthViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by the presenter's class name plus "$$ViewStateProvider".
class `ConfigureTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ConfigureTwoFactorAuthViewState()
    }
}
