/*
 * Gives Moxy the TeamInviteViewState that CreateDefaultSharedGroupPresenter uses as its viewState.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.teaminvite.TeamInviteViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateDefaultSharedGroupPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamInviteViewState()
}
