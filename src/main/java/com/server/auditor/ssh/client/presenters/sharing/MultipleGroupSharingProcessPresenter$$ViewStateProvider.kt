/*
 * Supplies the SharingViewState that the Moxy presenter for multiple group sharing uses to buffer
 * and replay view commands.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.teaminvite.SharingViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MultipleGroupSharingProcessPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SharingViewState()
    }
}
