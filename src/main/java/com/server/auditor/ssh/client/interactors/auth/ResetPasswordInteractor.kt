/*
 * Sends the e-mail to the repository and maps its Success, Failed, NetworkError and Error results
 * each onto its own callback. This lets the screen tell an error message apart from a network
 * failure and from other exceptions.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository
import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository.ResetPasswordResult

/** The "forgot password" request of the sign-in screen: the server mails the reset instructions. */
class ResetPasswordInteractor(
    private val resetPasswordRepository: ResetPasswordRepository,
    private val callback: Callback
) {

    /**
     * No context switch happens here, so the callbacks run on the dispatcher of the caller's
     * coroutine.
     */
    suspend fun resetPassword(email: String) {
        when (val result = resetPasswordRepository.resetPassword(email)) {
            is ResetPasswordResult.Success -> callback.onResetPasswordSuccess()
            is ResetPasswordResult.Failed -> callback.onResetPasswordError(result.error)
            is ResetPasswordResult.NetworkError -> callback.onResetPasswordNetworkError(result.exception)
            is ResetPasswordResult.Error -> callback.onResetPasswordFailed(result.exception)
        }
    }

    /**
     * onResetPasswordError gets the text of a Failed result, while the two exception callbacks
     * keep NetworkError apart from Error.
     */
    interface Callback {
        fun onResetPasswordSuccess()
        fun onResetPasswordError(error: String)
        fun onResetPasswordNetworkError(e: Exception)
        fun onResetPasswordFailed(e: Exception)
    }
}
