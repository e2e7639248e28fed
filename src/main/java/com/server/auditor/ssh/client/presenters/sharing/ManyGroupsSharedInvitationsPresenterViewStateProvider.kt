/*
 * Gives Moxy an InviteViewState for the invitations presenter. Its view commands are stored and
 * replayed to attached views.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.teaminvite.InviteViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ManyGroupsSharedInvitationsPresenter$$ViewStateProvider` :
    ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return InviteViewState()
    }
}
