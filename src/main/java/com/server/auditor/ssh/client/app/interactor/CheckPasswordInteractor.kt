/*
 * Obtains a security token for a password and reports the outcome through one Callback. The
 * backend is chosen by a flag that is read on every request. requestSecurityToken is the only
 * entry point. It hands the password bytes either to ObtainSecurityTokenInteractor or, after
 * converting them to a string, to BillingProvider. Each backend's result type is mapped onto the
 * same Callback methods, so callers handle one set of outcomes whichever path ran.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.repo.ApiKeyStore
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor.ObtainSecurityTokenResult
import com.server.auditor.ssh.client.sync.encryption.BillingProvider
import com.server.auditor.ssh.client.utils.TimeFormatter
import com.server.auditor.ssh.client.utils.consume

class CheckPasswordInteractor(
    private val securityTokenApiRepo: BillingProvider,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val isLibsodiumEncryptionEnabled: () -> Boolean,
    private val appApiKeyRepo: ApiKeyStore,
    private val callback: Callback
) {

    /**
     * The flag is evaluated on each call rather than at construction, so a change in its value
     * applies from the next request on.
     */
    suspend fun requestSecurityToken(password: ByteArray) {
        if (isLibsodiumEncryptionEnabled.invoke()) {
            requestSecurityTokenViaGrpc(password)
        } else {
            requestSecurityTokenViaRest(password)
        }
    }

    private suspend fun requestSecurityTokenViaGrpc(password: ByteArray) {
        // The stored API key is sent along with the password; when no key is stored, an empty
        // string is passed instead of aborting the request.
        val result = obtainSecurityTokenInteractor.obtainSecurityToken(
            password,
            appApiKeyRepo.apiKey?.key ?: ""
        )
        when (result) {
            is ObtainSecurityTokenResult.Success -> {
                callback.onTokenReceived(result.token)
            }

            ObtainSecurityTokenResult.InvalidProof -> {
                callback.onIncorrectPassword()
            }
            // Unauthenticated is reported as the attempt limit being reached, not as a wrong
            // password.
            ObtainSecurityTokenResult.Unauthenticated -> {
                callback.onLimitReached()
            }
            // This result carries no wait time, so a generic try-later text is shown, unlike the
            // REST branch, which includes the remaining duration.
            ObtainSecurityTokenResult.Throttled -> {
                val message = TermiusApplication.getTermiusAppContext().resources.getString(
                    R.string.new_crypto_migration_security_token_throttled_later
                )
                callback.onError(message)
            }
            ObtainSecurityTokenResult.ConnectionError -> {
                callback.onNoNetwork()
            }
            is ObtainSecurityTokenResult.Failed -> {
                callback.onError(result.message)
            }
            else -> {
                // Catches any result variant not matched above.
                callback.onUnknownError()
            }
        }
    }

    private suspend fun requestSecurityTokenViaRest(password: ByteArray) {
        // The REST endpoint takes the password as a String, so the bytes are converted here, while
        // the other path passes the bytes unchanged.
        val encryptedPassword = CharBytesConverter.bytesToString(password)
        val result = securityTokenApiRepo.getSecurityToken(encryptedPassword)
        val message: String
        when (result) {
            is BillingProvider.TokenResult.Success -> {
                callback.onTokenReceived(result.token)
            }

            is BillingProvider.TokenResult.IncorrectPassword -> {
                callback.onIncorrectPassword()
            }

            is BillingProvider.TokenResult.Throttled -> {
                // The server-supplied wait in seconds is formatted by TimeFormatter and inserted
                // into the localized message.
                message = TermiusApplication.getTermiusAppContext().resources.getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    TimeFormatter.formatDuration(result.seconds)
                )
                callback.onError(message)
            }

            is BillingProvider.TokenResult.NoNetwork -> {
                callback.onNoNetwork()
            }

            is BillingProvider.TokenResult.Failed -> {
                callback.onError(result.message)
            }

            else -> {
                callback.onUnknownError()
            }
        }.consume()
    }

    interface Callback {

        fun onTokenReceived(token: String)

        fun onIncorrectPassword()

        fun onError(message: String)

        fun onNoNetwork()

        fun onUnknownError()

        fun onLimitReached()
    }
}
