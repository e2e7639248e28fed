/*
 * A ViewModel that forwards dialog actions to a TwoFactorAuthInteractor and turns its callbacks
 * into View calls. Actions that reach the interactor are launched in viewModelScope, so they are
 * cancelled when the ViewModel is cleared. sendRegistrationCode and submitToken go straight to the
 * view without any request. Because the presenter is the interactor's Callback, every result comes
 * back through the overrides below.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import kotlinx.coroutines.launch

class TwoFactorDialogPresenter(private val view: View) : ViewModel(), TwoFactorAuthInteractor.Callback {
    interface View {
        fun showToken(token: String)
        fun showRegistration(number: String, token: String)
        fun hideProgress()
        fun showError(message: String)
        fun showErrorMessage(message: String)
        fun showRegisterScreen()
        fun showEnableScreen()
        fun showDisableScreen()
        fun showSuccess()
        fun showTokenPrompt(token: String)
        fun showTimer()
        fun showQrCode()
        fun showThrottled()
        fun showLoading()
        fun close()
    }

    /**
     * Passing this during construction works because the interactor only calls back from its
     * suspend methods, which run after construction has finished.
     */
    private val interactor = TwoFactorAuthInteractor(
        this,
        AppServices.userProfileSaver,
        AppServices.userProfileEditor,
        AppServices.userProfileState,
        AppSettings.getInstance().insensitiveKeyValueRepository,
    )

    /**
     * Whether this enables or disables depends on the flag the interactor stored. The code goes in
     * as the interactor's token argument and token as its key.
     */
    fun submitAuthyCode(code: String, token: String) {
        viewModelScope.launch {
            interactor.toggle2FA(code, token)
        }
    }

    fun sendRegistrationCode(phone: String, token: String) {
        view.showRegistration(phone, token)
    }

    fun submitToken(token: String) {
        view.showTokenPrompt(token)
    }

    /**
     * The phone number is passed as register2FA's token argument and token as its key.
     */
    fun submitRegistration(phone: String, token: String) {
        viewModelScope.launch {
            interactor.register2FA(phone, token)
        }
    }

    override fun onRegisterNeeded() {
        view.showRegisterScreen()
    }

    override fun onEnableNeeded() {
        view.showEnableScreen()
    }

    override fun onDisableNeeded() {
        view.showDisableScreen()
    }

    override fun onThrottled() {
        view.showThrottled()
    }

    override fun onNetworkError() {
        view.showLoading()
    }

    override fun onAccountLocked() {
        view.showSuccess()
    }

    override fun onTokenExpired() {
        view.showTimer()
    }

    override fun showError(message: String) {
        view.showError(message)
    }

    /**
     * Interactor messages use showErrorMessage, while interactor errors use showError, keeping two
     * separate view paths.
     */
    override fun showMessage(message: String) {
        view.showErrorMessage(message)
    }

    /**
     * A successful enable only hides progress and keeps the dialog open, whereas a successful
     * disable closes it.
     */
    override fun onEnabled() {
        view.hideProgress()
    }

    override fun onDisabled() {
        view.close()
    }

    override fun onRegistered(token: String) {
        view.showToken(token)
    }

    override fun onQrRequired() {
        view.showQrCode()
    }
}
