/*
 * Presenter for an Authy install step: on first attach it calls markInstalled on the holder shared
 * via RequireTwoFactorAuthActivity and initializes the view, then maps back, link and approve
 * actions to view-state commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.PasswordView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class InstallAuthyPresenter : MvpPresenter<PasswordView>() {
    override fun onFirstViewAttach() {
        presenterScope.launch {
            // Moxy calls onFirstViewAttach only for the first attached view, so this runs once per
            // presenter, not on each reattach.
            RequireTwoFactorAuthActivity.sharedHolder.markInstalled()
            viewState.initView()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onInstructionsLinkClicked() {
        presenterScope.launch {
            viewState.openInstructionsLink()
        }
    }

    fun onApproveButtonClicked() {
        presenterScope.launch {
            viewState.showEnterPasswordScreen()
        }
    }
}
