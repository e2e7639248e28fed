/*
 * Enables two-factor authentication for the account through the repository and, on success, stores
 * a local flag before notifying the callback. Failures are routed by result type. Error results
 * that carry a message go to showError, and a throttled result becomes a localized wait message.
 * The remaining types map to their own callback events. The callbacks are invoked after the
 * repository call returns, inside the same suspend call.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository.EnableResult
import com.server.auditor.ssh.client.utils.formatAsMmSs

class TwoFactorAuthEnableInteractor(
    private val twoFactorEnableRepository: TwoFactorEnableApiRepository,
    private val insensitiveKeyValueRepository: AppSharedPreferences,
    private val callback: Callback
) {

    interface Callback {
        fun onEnableSuccess()

        fun showError(message: String)
        fun onResendRequired()
        fun onPhoneVerificationNeeded()
        fun onRequestFailed()
    }

    /**
     * Null tokens are replaced with empty strings, so the repository always receives non-null
     * values.
     */
    suspend fun enableTwoFactorAuth(authy_api_token: String?, secure_token: String?) {
        val result = twoFactorEnableRepository.enable2fa(authy_api_token ?: "", secure_token ?: "")

        if (result is EnableResult.Success) {
            // The flag is stored before onEnableSuccess runs, so code reached from the callback
            // can already read the enabled state under this key.
            saveTwoFactorEnabled(true)
            callback.onEnableSuccess()
        } else {
            handleEnableResult(result)
        }
    }

    private fun saveTwoFactorEnabled(enabled: Boolean) {
        insensitiveKeyValueRepository.edit().putBoolean("settings_two_factor_enabled", enabled).apply()
    }

    private fun handleEnableResult(result: EnableResult) {
        when (result) {
            is EnableResult.Failed -> callback.showError(result.error)
            is EnableResult.InvalidTokenError -> callback.showError(result.error)
            is EnableResult.UnauthenticatedError -> callback.showError(result.error)
            is EnableResult.ThrottledError -> {
                // The throttle wait in seconds is formatted by formatAsMmSs and placed into the
                // throttled string resource. The application context supplies the string because
                // this class holds no context of its own.
                val formatted = TermiusApplication.getTermiusAppContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    result.seconds.formatAsMmSs()
                )
                callback.showError(formatted)
            }
            is EnableResult.Success -> callback.onResendRequired()
            is EnableResult.NetworkError -> callback.onPhoneVerificationNeeded()
            is EnableResult.UnknownError -> callback.onRequestFailed()
            else -> {}
        }
    }
}
