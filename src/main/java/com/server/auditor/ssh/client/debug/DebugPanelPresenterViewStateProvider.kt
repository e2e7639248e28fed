/*
 * Tells Moxy which view state DebugPanelPresenter uses.
 */
package com.server.auditor.ssh.client.debug

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DebugPanelPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new DebugViewState on each call.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return DebugViewState()
    }
}
