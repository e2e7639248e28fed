/*
 * Drives an account email change in two steps: it first exchanges the user's password for a
 * security token, then sends the new email with that token and an optional one-time code to the
 * server. The token step takes one of two paths, chosen by whether the app settings report the new
 * crypto scheme: a direct hash-based request, or a request through the token-obtaining interactor.
 * Outcomes are not returned; they are reported through the Callback as showErrors, showOtpError,
 * onOtpRequired or onEmailChanged. changeEmail must run first, because it stores the email and
 * password that requestSecurityToken reuses when a one-time code is supplied later.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.sync.encryption.SecurityTokenApiRepository
import com.server.auditor.ssh.client.username.ChangeEmailApiRepo
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.formatAsMmSs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the pending email and password between calls, so a retry with a one-time code does not
 * need them passed again.
 */
class ChangeEmailInteractor(
    private val securityTokenApiRepository: SecurityTokenApiRepository,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val changeUsernameApiRepo: ChangeEmailApiRepo,
    private val termiusStorage: AppSettings,
    private val keyValueStorage: SecureStorage,
    private val callback: Callback
) {

    /**
     * Empty until changeEmail runs. It is also the email echoed back in every showErrors call.
     */
    private var email: String = ""
    /**
     * The caller's array itself is kept, not a copy, so later changes the caller makes to it are
     * seen on a retry.
     */
    private var passwordBytes = ByteArray(0)

    /**
     * Entry point of the flow: records the inputs, then requests a token without a code, so the
     * first attempt never sends a one-time code.
     */
    suspend fun changeEmail(newEmail: String, bytes: ByteArray) {
        email = newEmail
        passwordBytes = bytes

        // Accounts on the new crypto scheme obtain the token through the interactor
        if (!termiusStorage.isNewCryptoEnabled()) {
            requestSecurityTokenV3(email, passwordBytes)
        } else {
            requestSecurityTokenV5(email, passwordBytes)
        }
    }

    /**
     * Repeats the token step with the stored email and password plus the given code, which is
     * passed on to the email update. Before changeEmail has run, both stored values are empty.
     */
    suspend fun requestSecurityToken(code: String?) {
        if (!termiusStorage.isNewCryptoEnabled()) {
            requestSecurityTokenV3(email, passwordBytes, code)
        } else {
            requestSecurityTokenV5(email, passwordBytes, code)
        }
    }

    /**
     * Sends the change with an already obtained token. General failures go to the email slot of
     * showErrors, and only BadRequestError can fill the token slot.
     */
    private suspend fun performUpdateEmailV4(newEmail: String, code: String?, token: String) {
        val result = changeUsernameApiRepo.changeEmail(newEmail, token, code)
        when (result) {
            ChangeEmailApiRepo.ChangeEmailResult.Success -> {
                // On success the stored API key's username is updated in place and saved, so the
                // cached username matches the new email. If no key is stored, both steps are
                // skipped and onEmailChanged still fires.
                val key = AppSettings.getInstance().apiKey
                key?.username = newEmail
                key?.saveApiKey(keyValueStorage)
                callback.onEmailChanged()
            }

            is ChangeEmailApiRepo.ChangeEmailResult.BadRequestError -> {
                // Missing field errors become empty strings, so the callback always gets non-null
                // text.
                callback.showErrors(
                    email,
                    result.emailError ?: "",
                    result.tokenError ?: ""
                )
            }

            ChangeEmailApiRepo.ChangeEmailResult.Unauthorized -> {
                val emailError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, emailError, "")
            }

            // The server wants a one-time code. It is supplied through requestSecurityToken, which
            // repeats the whole token step before the update.
            ChangeEmailApiRepo.ChangeEmailResult.OtpError -> {
                callback.onOtpRequired()
            }

            // A rejected code is reported through showOtpError rather than showErrors.
            ChangeEmailApiRepo.ChangeEmailResult.TokenInvalid -> {
                val otpError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.change_password_otp_invalid)
                callback.showOtpError(otpError)
            }

            ChangeEmailApiRepo.ChangeEmailResult.UnknownError -> {
                val genericError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, genericError, "")
            }

            ChangeEmailApiRepo.ChangeEmailResult.NetworkError -> {
                val networkError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
                callback.showErrors(email, networkError, "")
            }
        }.exhaustive
    }

    /**
     * Legacy path: hashes the password bytes and asks the API repository for a token directly.
     * Password and server failures go to the password slot of showErrors, and only a network error
     * uses the email slot.
     */
    private suspend fun requestSecurityTokenV3(
        newEmail: String,
        password: ByteArray,
        code: String? = null
    ) {
        val hash = CharBytesConverter.hash(password)
        val securityTokenResult = securityTokenApiRepository.getSecurityToken(hash)
        when (securityTokenResult) {
            is SecurityTokenApiRepository.SecurityTokenResult.Success -> {
                val token = securityTokenResult.token
                performUpdateEmailV4(newEmail, code, token)
            }

            is SecurityTokenApiRepository.SecurityTokenResult.ServerError -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            is SecurityTokenApiRepository.SecurityTokenResult.Throttled -> {
                // The server's wait in seconds is formatted by formatAsMmSs and inserted into the
                // throttling message.
                val throttledMessage = TermiusApplication.getTermiusAppContext()
                    .getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        securityTokenResult.seconds.formatAsMmSs()
                    )
                callback.showErrors(email, "", throttledMessage)
            }

            // Only WrongPassword gets the password-specific message; the other failures share the
            // generic one.
            SecurityTokenApiRepository.SecurityTokenResult.WrongPassword -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.change_email_password_invalid)
                callback.showErrors(email, "", passwordError)
            }

            SecurityTokenApiRepository.SecurityTokenResult.UnknownError -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            SecurityTokenApiRepository.SecurityTokenResult.UnexpectedError -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            is SecurityTokenApiRepository.SecurityTokenResult.Failure -> {
                val serverErrorMessage = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", serverErrorMessage)
            }

            SecurityTokenApiRepository.SecurityTokenResult.NetworkError -> {
                val networkError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
                callback.showErrors(email, networkError, "")
            }
        }.exhaustive
    }

    /**
     * New crypto path: passes the password and the stored API key string to the interactor, or an
     * empty string when no key is stored. Unlike the legacy path, throttling here carries no wait
     * time, so a fixed message is used.
     */
    private suspend fun requestSecurityTokenV5(
        newEmail: String,
        password: ByteArray,
        code: String? = null
    ) {
        val key = termiusStorage.apiKey?.key ?: ""
        val obtainSecurityTokenResult =
            obtainSecurityTokenInteractor.obtainSecurityToken(password, key)
        when (obtainSecurityTokenResult) {
            is ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Success -> {
                val securityToken = obtainSecurityTokenResult.token
                performUpdateEmailV4(newEmail, code, securityToken)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Unknown -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidSession -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidServerProof -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidPublicData -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            // InvalidProof is the case treated as a wrong password. AppOutdated is the only other
            // case with its own message.
            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidProof -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.change_email_password_invalid)
                callback.showErrors(email, "", passwordError)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.AppOutdated -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.outdated_app_error_message)
                callback.showErrors(email, "", passwordError)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Throttled -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.new_crypto_migration_security_token_throttled_later)
                callback.showErrors(email, "", passwordError)
            }

            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Unauthenticated -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }

            // Connection errors, like network errors on the other paths, go to the email slot.
            ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.ConnectionError -> {
                val networkError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
                callback.showErrors(email, networkError, "")
            }

            is ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Failed -> {
                val passwordError = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrors(email, "", passwordError)
            }
        }
    }

    /**
     * Reads the stored username bytes from secure storage on the Default dispatcher, away from the
     * caller's context. It decodes them with the platform default charset, which is UTF-8 on
     * Android. A missing entry falls back to an empty array and so yields an empty string.
     */
    suspend fun requestCurrentEmailForChange() {
        val result = withContext(Dispatchers.Default) {
            String(
                keyValueStorage.getBytes(
                    "6170695F757365726E616D65",
                    ByteArray(0)
                )
            )
        }
        // Called after withContext returns, so the callback runs back on the caller's context.
        callback.onCurrentEmailLoaded(result)
    }

    /**
     * Receives every outcome of the flow. showErrors takes the email and two error texts, and
     * either text may be empty.
     */
    interface Callback {
        fun showErrors(email: String, emailError: String, passwordError: String)
        fun showOtpError(error: String)
        fun onOtpRequired()
        fun onCurrentEmailLoaded(email: String)
        fun onEmailChanged()
    }
}
