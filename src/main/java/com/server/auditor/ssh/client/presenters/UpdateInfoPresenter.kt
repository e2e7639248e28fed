/*
 * Presents an update prompt. The install button asks UpdateInteractor to check availability, and
 * the listener callbacks that follow decide whether the view opens Google Play or the project's
 * Android website.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.AppUpdateView
import com.server.auditor.ssh.client.interactors.UpdateInteractor
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class UpdateInfoPresenter : MvpPresenter<AppUpdateView>(), UpdateInteractor.UpdateInfoListener {

    /**
     * This presenter is the listener, so the result of checkAvailability arrives through
     * onServicesAvailable or onServicesUnavailable.
     */
    private val updateInteractor: UpdateInteractor = UpdateInteractor(this)

    override fun onServicesUnavailable() {
        presenterScope.launch {
            viewState.openTermiusAndroidWebSite()
        }
    }

    override fun onServicesAvailable() {
        presenterScope.launch {
            viewState.openGooglePlayForUpdating()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView()
        }
    }

    fun onInstallUpdateButtonClicked() {
        presenterScope.launch {
            updateInteractor.checkAvailability()
        }
    }

    /**
     * Logout is only forwarded to the view, and the presenter does no logout work itself.
     */
    fun onLogoutButtonClicked() {
        presenterScope.launch {
            viewState.onClickLogout()
        }
    }

}
