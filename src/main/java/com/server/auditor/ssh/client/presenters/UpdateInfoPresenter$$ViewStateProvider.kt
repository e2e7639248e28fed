/*
 * Gives Moxy an AppUpdateViewState as the view state through which UpdateInfoPresenter's viewState
 * calls pass.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.AppUpdateViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `UpdateInfoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return AppUpdateViewState()
    }
}
