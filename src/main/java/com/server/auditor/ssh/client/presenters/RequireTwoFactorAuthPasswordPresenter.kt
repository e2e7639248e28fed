/*
 * Turns a password entered on the two-factor screen into a security token request and reports the
 * outcome to the view. The confirm handler shows a loading state and passes the encoded password
 * to a CheckPasswordInteractor built when the presenter is created. The interactor answers through
 * this presenter's Callback methods. Each callback clears the loading state and then shows either
 * the token or an error message.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.interactor.CheckPasswordInteractor
import com.server.auditor.ssh.client.app.auth.response.SrpAuthClient
import com.server.auditor.ssh.client.app.repo.ApiKeyStore
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPasswordView
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class RequireTwoFactorAuthPasswordPresenter :
    MvpPresenter<RequireTwoFactorAuthPasswordView>(), CheckPasswordInteractor.Callback {

    /**
     * Built once per presenter with this presenter as the callback. The crypto flag is passed as a
     * lambda, so the setting is read whenever the interactor calls it, not when the presenter is
     * constructed.
     */
    private val interactor = AppServices.syncHelper.run {
        CheckPasswordInteractor(
            securityTokenApiRepo = this,
            obtainSecurityTokenInteractor = SrpAuthClient().run { ObtainSecurityTokenInteractor(this, SrpClientSession()) },
            isLibsodiumEncryptionEnabled = { AppSettings.getInstance().isNewCryptoEnabled },
            appApiKeyRepo = AppSettings.getInstance().run { ApiKeyStore(keyValueStorage, this) },
            callback = this@RequireTwoFactorAuthPasswordPresenter
        )
    }

    /**
     * Every callback below first hides the loading state that onConfirmButtonClicked turned on.
     * Only this success path hands the received token to the view.
     */
    override fun onTokenReceived(token: String) {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showSuccess(token)
        }
    }

    override fun onIncorrectPassword() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showError("Incorrect password")
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showError(message)
        }
    }

    override fun onUnknownError() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showError("Unexpected error")
        }
    }

    override fun onNoNetwork() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showError("Network error")
        }
    }

    override fun onLimitReached() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showError("Outdated app error")
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // Moxy calls this once per presenter lifetime, so the shared holder is cleared before
            // the view is first set up, not on each reattach.
            RequireTwoFactorAuthActivity.sharedHolder.clear()
            viewState.initView()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    /**
     * Loading is shown before the request, so whichever callback the interactor fires can end it.
     */
    fun onConfirmButtonClicked(encodedPassword: ByteArray) {
        presenterScope.launch {
            viewState.showLoading()
            interactor.requestSecurityToken(encodedPassword)
        }
    }
}
