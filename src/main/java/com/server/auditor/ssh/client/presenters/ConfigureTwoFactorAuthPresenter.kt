/*
 * Drives a two-factor setup screen through Moxy: on first view attach it calls markConfigured on
 * the holder shared via RequireTwoFactorAuthActivity, then initializes the view; button clicks
 * become view-state commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.ConfigureTwoFactorAuthView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ConfigureTwoFactorAuthPresenter : MvpPresenter<ConfigureTwoFactorAuthView>() {
    override fun onFirstViewAttach() {
        presenterScope.launch {
            // Runs before initView, so the shared holder is marked before the screen is set up.
            RequireTwoFactorAuthActivity.sharedHolder.markConfigured()
            viewState.initView()
        }
    }

    fun onConfigureButtonClicked() {
        presenterScope.launch {
            viewState.showInstallAuthyScreen()
        }
    }

    fun onLogoutButtonClicked() {
        presenterScope.launch {
            viewState.logout()
        }
    }
}
