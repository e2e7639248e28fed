/*
 * Hands Moxy the view state for the phone-number presenter; each getViewState call builds a fresh
 * one that queues commands for attached views.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPhoneNumberViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `RequireTwoFactorAuthPhoneNumberPresenter$$ViewStateProvider` :
    ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return RequireTwoFactorAuthPhoneNumberViewState()
    }
}
