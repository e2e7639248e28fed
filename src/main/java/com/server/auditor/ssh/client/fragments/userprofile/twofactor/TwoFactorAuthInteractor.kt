/*
 * Turns two-factor register, enable and disable requests into calls on a view Callback. Each
 * public suspend method calls one repository. On Success it either forwards the secure token or
 * stores the enabled flag before notifying the view. Any other result goes to a private handler
 * that maps each result case to exactly one Callback method. toggle2FA reads that same stored flag
 * to choose between disable and enable, so the flag written after a successful call decides what
 * the next toggle does.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorDisableApiRepository.TwoFactorDisableResult
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository.EnableResult
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository.RegisterResult
import com.server.auditor.ssh.client.utils.TimeFormatter

class TwoFactorAuthInteractor(
    private val view: Callback,
    private val registerRepository: TwoFactorRegisterApiRepository,
    private val enableRepository: TwoFactorEnableApiRepository,
    private val disableRepository: TwoFactorDisableApiRepository,
    private val keyValueRepository: AppSharedPreferences,
) {
    /**
     * Receives every outcome: showError and showMessage carry server error text or a built
     * throttle message, and the remaining methods only signal which state the caller should
     * present.
     */
    interface Callback {
        fun showError(message: String)
        fun showMessage(message: String)
        fun onEnabled()
        fun onDisabled()
        fun onRegistered(token: String)
        fun onQrRequired()
        fun onRegisterNeeded()
        fun onEnableNeeded()

        fun onDisableNeeded()
        fun onThrottled()
        fun onAccountLocked()
        fun onTokenExpired()
        fun onNetworkError()
    }

    /**
     * Register errors that carry server text are shown through showError. Success needs no action
     * here because register2FA handles it before delegating.
     */
    private fun handleRegisterResult(result: RegisterResult) {
        when (result) {
            is RegisterResult.UnauthenticatedError -> view.showError(result.error)
            is RegisterResult.Failed -> view.showError(result.error)
            is RegisterResult.BadRequestError -> view.showError(result.error)
            // genericErrorMessage is declared further down, but as a property it is initialised
            // during construction, so it is already set whenever this runs.
            RegisterResult.UnknownError -> view.showError(genericErrorMessage)
            is RegisterResult.FailedException -> view.onQrRequired()
            RegisterResult.NetworkError -> view.onRegisterNeeded()
            is RegisterResult.Success -> {}
        }
    }

    /**
     * Unlike registration, enable errors with server text go through showMessage. Success is
     * excluded by enable2FA before this is reached.
     */
    private fun handleEnableResult(result: EnableResult) {
        when (result) {
            is EnableResult.Failed -> view.showMessage(result.error)
            is EnableResult.InvalidTokenError -> view.showMessage(result.error)
            is EnableResult.UnauthenticatedError -> view.showMessage(result.error)
            is EnableResult.ThrottledError -> {
                // The throttle message is built from a string resource, filled with the remaining
                // seconds as formatted by TimeFormatter.formatDuration. It uses the
                // application-wide context because the interactor holds no context of its own.
                val format =
                    TermiusApplication.getTermiusAppContext()
                        .getString(
                            R.string.new_crypto_migration_security_token_throttled_mm_ss,
                            TimeFormatter.formatDuration(result.seconds),
                        )
                view.showMessage(format)
            }

            is EnableResult.FailedException -> view.onTokenExpired()
            is EnableResult.NetworkError -> view.onEnableNeeded()
            EnableResult.UnknownError -> view.onNetworkError()
            is EnableResult.Success -> {}
        }
    }

    private val genericErrorMessage = "Something went wrong"

    /**
     * Mirrors the enable handler: the text-carrying errors and the throttle message go to
     * showMessage, and the rest map to onThrottled, onAccountLocked or onDisableNeeded.
     */
    private fun handleDisableResult(result: TwoFactorDisableResult) {
        when (result) {
            is TwoFactorDisableResult.Failed -> view.showMessage(result.error)
            is TwoFactorDisableResult.InvalidTokenError -> view.showMessage(result.error)
            is TwoFactorDisableResult.UnauthenticatedError -> view.showMessage(result.error)
            is TwoFactorDisableResult.ThrottledError -> {
                val application = TermiusApplication.getTermiusAppContext()
                val getStringResult =
                    application.getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        TimeFormatter.formatDuration(result.seconds),
                    )
                view.showMessage(getStringResult)
            }

            is TwoFactorDisableResult.FailedException -> view.onThrottled()
            is TwoFactorDisableResult.NetworkError -> view.onAccountLocked()
            TwoFactorDisableResult.Unspecified -> view.onDisableNeeded()
            is TwoFactorDisableResult.Success -> {}
        }
    }

    /**
     * The key written here is the one toggle2FA reads, so both places must use the same string for
     * the toggle to alternate.
     */
    private fun saveTwoFactorState(value: Boolean) {
        keyValueRepository.edit()
            .putBoolean("settings_two_factor_enabled", value)
            .apply()
    }

    suspend fun enable2FA(
        token: String,
        key: String,
    ) {
        val result = enableRepository.enable2fa(token, key)
        // The flag is stored before the view is told, so a toggle triggered from onEnabled already
        // sees true and disables next time.
        if (result is EnableResult.Success) {
            saveTwoFactorState(true)
            view.onEnabled()
        } else {
            handleEnableResult(result)
        }
    }

    suspend fun disable2FA(
        token: String,
        key: String,
    ) {
        val result = disableRepository.disable2fa(token, key)
        if (result is TwoFactorDisableResult.Success) {
            saveTwoFactorState(false)
            view.onDisabled()
        } else {
            handleDisableResult(result)
        }
    }

    suspend fun toggle2FA(
        token: String,
        key: String,
    ) {
        // If nothing was ever stored, the default false makes the first toggle call enable2FA;
        // after a successful enable the stored true makes the next one call disable2FA.
        if (keyValueRepository.getBoolean("settings_two_factor_enabled", false)) {
            disable2FA(token, key)
        } else {
            enable2FA(token, key)
        }
    }

    suspend fun register2FA(
        token: String,
        key: String,
    ) {
        val result = registerRepository.register2faByPhone(token, key)
        // Registration leaves the stored enabled flag untouched and only hands the secure token to
        // the view.
        if (result is RegisterResult.Success) {
            val secureToken = result.secureToken
            view.onRegistered(secureToken)
        } else {
            handleRegisterResult(result)
        }
    }
}
