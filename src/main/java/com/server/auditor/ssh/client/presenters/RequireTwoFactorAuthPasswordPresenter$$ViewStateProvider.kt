/*
 * Gives Moxy the view state behind this presenter; every getViewState call builds a new
 * RequireTwoFactorAuthPasswordViewState.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPasswordViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `RequireTwoFactorAuthPasswordPresenter$$ViewStateProvider` :
    ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return RequireTwoFactorAuthPasswordViewState()
    }
}
