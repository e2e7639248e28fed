/*
 * Drives a screen that submits a two-factor code together with the token given at construction. A
 * confirm click shows progress and passes both values to TwoFactorAuthEnableInteractor, which
 * reports its outcome through the Callback overrides here. Each callback hides the progress and
 * then either exits to the app screen or shows an error text. Every view call runs in a
 * presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.interactor.TwoFactorAuthEnableInteractor
import com.server.auditor.ssh.client.auth.AuthyView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class RequireTwoFactorAuthTokenPresenter(private val token: String) : MvpPresenter<AuthyView>(),
    TwoFactorAuthEnableInteractor.Callback {

    /**
     * This presenter is passed as the callback, so the interactor's results arrive in the
     * overrides below.
     */
    private val twoFactorInteractor = TwoFactorAuthEnableInteractor(
        AppServices.userProfileEditor,
        AppSettings.getInstance().insensitiveKeyValueRepository,
        this
    )

    override fun onEnableSuccess() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.exitToAppScreen()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showAuthyTokenError(message)
        }
    }

    /**
     * Each of these failure callbacks shows its own fixed message rather than one sent by the
     * interactor.
     */
    override fun onResendRequired() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showAuthyTokenError("Something went wrong")
        }
    }

    override fun onPhoneVerificationNeeded() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showAuthyTokenError("Network error")
        }
    }

    override fun onRequestFailed() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showAuthyTokenError("Unexpected error")
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // On the first attach, the activity's shared holder is cleared before the view is
            // initialised.
            RequireTwoFactorAuthActivity.sharedHolder.clear()
            viewState.initView()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onConfirmedButtonClicked(authyCode: String) {
        presenterScope.launch {
            // Progress stays visible until one of the callbacks hides it.
            viewState.showCheckingProgress()
            twoFactorInteractor.enableTwoFactorAuth(authyCode, token)
        }
    }

    fun onHowToFindLinkClicked() {
        presenterScope.launch {
            viewState.openHowToFindLink()
        }
    }

}
