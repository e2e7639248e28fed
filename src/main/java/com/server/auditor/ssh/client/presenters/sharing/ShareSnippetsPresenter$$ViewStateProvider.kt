/*
 * Supplies the SnippetSharingViewState that the Moxy presenter for sharing snippets uses to buffer
 * and replay view commands.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.snippetsharing.SnippetSharingViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShareSnippetsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SnippetSharingViewState()
    }
}
