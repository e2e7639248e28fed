/*
 * Changes the account password in one blocking call. It first reads the stored salt state. Only
 * when a salt is known does it configure the client session with the new password and that salt,
 * derive a verifier, and send it to the password API along with the Base64 salt, encrypted private
 * key, old salt values, security token and optional extra. Control runs changePasswordBlocking →
 * requestPasswordChange → resolveSaltState → initClientSession → changePassword, and the API
 * result is mapped onto ChangePasswordResult. The session repository holds the shared state:
 * configure must succeed before generateVerifier, and dispose follows straight after.
 */
package com.server.auditor.ssh.client.interactors.auth

import android.util.Base64
import com.server.auditor.ssh.client.app.repo.AccountSettings
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import com.server.auditor.ssh.client.sync.encryption.AuthDevicePasswordApiRepo
import kotlinx.coroutines.runBlocking

class ChangePasswordInteractor(
    private val srpSessionRepo: SrpClientSession,
    private val srpSaltRepo: AccountSettings,
    private val authDevicePasswordApiRepo: AuthDevicePasswordApiRepo
) {
    /**
     * Every path through this class ends in one of these outcomes: one mapped from the API result,
     * one chosen from the salt state, or a session error when configure fails.
     */
    sealed class ChangePasswordResult {
        /**
         * Token and the salt and HMAC salt come from the API response and its crypto spec, and
         * callers receive the two salts under the names oldSalt and oldHmacSalt.
         */
        data class Success(val token: String, val oldSalt: String, val oldHmacSalt: String): ChangePasswordResult()

        object ServerRejected: ChangePasswordResult()
        object InvalidCredentials: ChangePasswordResult()
        object Unauthorized: ChangePasswordResult()
        object NotFound: ChangePasswordResult()

        /**
         * The seconds value is copied unchanged from the API's Throttled result.
         */
        data class ThrottlingError(val seconds: Int): ChangePasswordResult()
        /**
         * Built from the session repository's lastErrorCode and lastErrorMessage when configure
         * returns false.
         */
        data class ClientSessionError(val errorCode: Int, val errorMessage: String): ChangePasswordResult()
    }

    /**
     * Salt state is read at call time, and every argument passes through unchanged to
     * resolveSaltState, which picks the path.
     */
    private suspend fun requestPasswordChange(
        encodedNewPassword: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        extra: String?
    ): ChangePasswordResult {
        return srpSaltRepo.saltState().resolveSaltState(
            encodedNewPassword,
            encryptedPrivateKey,
            oldSalt,
            oldHmacSalt,
            securityToken,
            extra
        )
    }

    /**
     * The when is used as an expression without else, so it must cover every Result subtype, and
     * adding one fails to compile until it is mapped here.
     */
    private fun AuthDevicePasswordApiRepo.Result.toChangeResult(): ChangePasswordResult {
        return when (this) {
            is AuthDevicePasswordApiRepo.Result.Success -> ChangePasswordResult.Success(
                response.token,
                response.cryptoSpec.salt,
                response.cryptoSpec.hmacSalt
            )
            is AuthDevicePasswordApiRepo.Result.InvalidCredentials -> ChangePasswordResult.InvalidCredentials
            is AuthDevicePasswordApiRepo.Result.ServerRejected -> ChangePasswordResult.ServerRejected
            is AuthDevicePasswordApiRepo.Result.Unauthorized -> ChangePasswordResult.Unauthorized
            is AuthDevicePasswordApiRepo.Result.NotFound -> ChangePasswordResult.NotFound
            is AuthDevicePasswordApiRepo.Result.Throttled-> ChangePasswordResult.ThrottlingError(seconds)
        }
    }

    private fun clientSessionError(code: Int, message: String) =
        ChangePasswordResult.ClientSessionError(code, message)

    /**
     * Only Known supplies an identifier and a salt, so only it reaches the session and the
     * network. Empty and Missing both give ServerRejected, and Denied gives Unauthorized.
     */
    private suspend fun AccountSettings.SaltState.resolveSaltState(
        encodedNewPassword: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        extra: String?
    ): ChangePasswordResult {
        return when(this) {
            is AccountSettings.SaltState.Known -> {
                initClientSession(
                    identifier,
                    encodedNewPassword,
                    salt,
                    encryptedPrivateKey,
                    oldSalt,
                    oldHmacSalt,
                    securityToken,
                    extra
                )
             }
            is AccountSettings.SaltState.Empty -> ChangePasswordResult.ServerRejected
            is AccountSettings.SaltState.Missing -> ChangePasswordResult.ServerRejected
            is AccountSettings.SaltState.Denied -> ChangePasswordResult.Unauthorized
        }
    }

    /**
     * When configure fails, the error code and message are read from the same session and the API
     * is never called.
     */
    private suspend fun initClientSession(
        identifier: String,
        encodedNewPassword: ByteArray,
        salt: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        extra: String?
    ): ChangePasswordResult {
        val result = if (srpSessionRepo.configure(identifier, encodedNewPassword, salt)) {
            // The verifier is generated while the session is still configured, and the session is
            // disposed before the network request runs.
            val clientKey = srpSessionRepo.generateVerifier()
            srpSessionRepo.dispose()
            // With android.util.Base64.DEFAULT the encoded salt carries line breaks and a trailing
            // newline, and it is sent in that form.
            val base64Salt = Base64.encodeToString(salt, Base64.DEFAULT)

            authDevicePasswordApiRepo.changePassword(
                clientKey,
                base64Salt,
                encryptedPrivateKey,
                oldSalt,
                oldHmacSalt,
                securityToken,
                extra
            ).toChangeResult()
        } else {
            clientSessionError(srpSessionRepo.lastErrorCode, srpSessionRepo.lastErrorMessage)
        }
        return result
    }

    /**
     * runBlocking holds the calling thread until the whole flow, including the network request,
     * finishes, so this should be called off the main thread.
     */
    fun changePasswordBlocking(
        encodedNewPassword: ByteArray,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        extra: String?
    ): ChangePasswordResult = runBlocking {
        return@runBlocking requestPasswordChange(
            encodedNewPassword,
            encryptedPrivateKey,
            oldSalt,
            oldHmacSalt,
            securityToken,
            extra
        )
    }

}
