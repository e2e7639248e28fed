/*
 * Gives Moxy the view state for LocalStoragePickerPresenter: each getViewState call returns a new
 * DirectoryPickerViewState.
 */
package com.server.auditor.ssh.client.presenters.sftp

import com.server.auditor.ssh.client.directorypicker.DirectoryPickerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `LocalStoragePickerPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return DirectoryPickerViewState()
    }
}
