/*
 * Supplies Moxy with the view state for ShareSnippetsSuccessPresenter, creating a new
 * SharingResultViewState on each getViewState call.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.snippetsharing.SharingResultViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShareSnippetsSuccessPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return SharingResultViewState()
    }

}
