/*
 * Registers a phone number for two-factor authentication using a confirmation code and reports the
 * result through a callback. A success result hands its secure token to onRegistrationSuccess, and
 * every other result goes to handleRegisterResult. There, errors with a message are shown as is,
 * an unknown error shows a fixed text, and a network error asks the caller to retry.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository.RegisterResult

class TwoFactorPhoneRegistrationInteractor(
    private val twoFactorRegisterRepository: TwoFactorRegisterApiRepository,
    private val callback: Callback
) {

    interface Callback {
        fun onCodeSent()
        fun showError(message: String)
        fun onRegistrationSuccess(secureToken: String)
        fun onRetryRequested()
    }

    companion object {}

    /**
     * Null phone or code becomes an empty string, so the repository always gets non-null
     * arguments.
     */
    suspend fun register2FA(phone: String?, code: String?) {
        val result = twoFactorRegisterRepository.register2faByPhone(phone ?: "", code ?: "")
        if (result is RegisterResult.Success) {
            callback.onRegistrationSuccess(result.secureToken)
        } else {
            handleRegisterResult(result)
        }
    }

    /**
     * UnknownError carries no message of its own, so a fixed English text is shown for it.
     */
    private fun handleRegisterResult(result: RegisterResult) {
        when (result) {
            is RegisterResult.Success -> callback.onCodeSent()
            is RegisterResult.BadRequestError -> callback.showError(result.error)
            is RegisterResult.UnauthenticatedError -> callback.showError(result.error)
            is RegisterResult.Failed -> callback.showError(result.error)
            is RegisterResult.UnknownError -> callback.showError("Something went wrong")
            is RegisterResult.NetworkError -> callback.onRetryRequested()
            else -> {}
        }
    }
}
