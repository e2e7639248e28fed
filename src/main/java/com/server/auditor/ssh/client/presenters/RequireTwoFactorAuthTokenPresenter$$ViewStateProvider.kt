/*
 * Gives Moxy an AuthyViewState as the view state through which the two-factor token presenter's
 * viewState calls pass.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.AuthyViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RequireTwoFactorAuthTokenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return AuthyViewState()
    }
}
