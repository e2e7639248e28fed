package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.AppUpdateView
import com.server.auditor.ssh.client.update.UpdateInteractor
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class UpdateInfoPresenter : MvpPresenter<AppUpdateView>(), UpdateInteractor.UpdateInfoListener {

    private val updateInteractor: UpdateInteractor = UpdateInteractor(this)

    override fun onPlayServicesAreNotUnavailable() {
        presenterScope.launch {
            viewState.openAndroidWebSite()
        }
    }

    override fun onPlayServicesAreAvailable() {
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
            updateInteractor.installUpdate()
        }
    }

    fun onLogoutButtonClicked() {
        presenterScope.launch {
            viewState.onClickLogout()
        }
    }

}
