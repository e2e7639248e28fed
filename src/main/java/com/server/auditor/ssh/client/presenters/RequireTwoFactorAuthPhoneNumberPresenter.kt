/*
 * Drives the screen where a user enters a phone number for two-factor sign-in. A confirm click
 * checks the number's format, shows progress and passes the number and token to the interactor.
 * The interactor reports back through the Callback overrides, and each of them hides the progress,
 * then opens token entry or shows an error text. All view updates run in presenterScope, tied to
 * the presenter's lifetime.
 */
package com.server.auditor.ssh.client.presenters

import android.text.TextUtils
import android.util.Patterns
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.interactor.TwoFactorPhoneRegistrationInteractor
import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPhoneNumberView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class RequireTwoFactorAuthPhoneNumberPresenter(private val token: String) :
    MvpPresenter<RequireTwoFactorAuthPhoneNumberView>(), TwoFactorPhoneRegistrationInteractor.Callback {
    /**
     * Passing this as the callback routes every interactor result into the overrides below.
     */
    private val interactor =
        TwoFactorPhoneRegistrationInteractor(AppServices.userProfileSaver, this)

    /**
     * The whole string must match, so "+1 555 0100" passes while "abc" or "555x" fails.
     */
    private fun isPhoneNumberFormatValid(phoneNumberValue: String): Boolean {
        return !TextUtils.isEmpty(phoneNumberValue) && Patterns.PHONE.matcher(phoneNumberValue)
            .matches()
    }

    // The code went out by SMS: the check is over, the user types it in.
    override fun onCodeSent() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
        }
    }

    fun onPhoneRegistrationUnexpectedError() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showPhoneRegistrationError("Unexpected error")
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showPhoneRegistrationError(message)
        }
    }

    /**
     * Moxy calls this only on the first attach, so the holder is marked once per presenter.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            RequireTwoFactorAuthActivity.sharedHolder.markConfigured()
            viewState.initView()
        }
    }

    override fun onRegistrationSuccess(token: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showEnterTokenScreen()
        }
    }

    override fun onRetryRequested() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showPhoneRegistrationError("Network error")
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    /**
     * An invalid number shows "Incorrect format" without showing progress or calling the
     * interactor.
     */
    fun onConfirmButtonClicked(phoneValue: String) {
        presenterScope.launch {
            if (isPhoneNumberFormatValid(phoneValue)) {
                viewState.showCheckingProgress()
                interactor.register2FA(phoneValue, token)
            } else {
                viewState.showPhoneRegistrationError("Incorrect format")
            }
        }
    }

    companion object
}
