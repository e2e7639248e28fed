/*
 * Both methods send a SecurityTokenRequest through the keyed REST interface on the network
 * dispatcher and read security_token from the reply. getSecurityToken sends the password as given,
 * and authenticate sends the hex string of the hash. They differ in how they map replies. Without
 * a keyed interface, neither sends anything: getSecurityToken returns Failed("") and authenticate
 * returns TokenInvalid.
 */
package com.server.auditor.ssh.client.sync.encryption

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The security token of the signed-in account for its password, asked over REST (the same request as
 * [SecurityTokenApiRepository]): by the password check of the account screens ([getSecurityToken]) and by
 * the crypto migration, with the SHA-256 of the password ([authenticate]).
 */
class BillingProvider(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class TokenResult {
        class Success(val token: String) : TokenResult()
        object IncorrectPassword : TokenResult()
        class Throttled(val seconds: Int) : TokenResult()
        object NoNetwork : TokenResult()
        /**
         * Holds the error body, else the HTTP message, else the exception's message, which may be
         * empty.
         */
        class Failed(val message: String) : TokenResult()
    }

    sealed class SrpResult {
        class SecurityToken(val token: String) : SrpResult()
        class SessionError(val message: String) : SrpResult()
        class Throttled(val seconds: Int) : SrpResult()
        class SessionFailure(val throwable: Throwable) : SrpResult()
        object InvalidCredentials : SrpResult()
        /** An answer without a token. */
        object TokenMissing : SrpResult()
        /** The API key was refused. */
        object TokenInvalid : SrpResult()
        object UnknownError : SrpResult()
    }

    suspend fun getSecurityToken(password: String): TokenResult {
        // Without a key, this returns an empty message and makes no request.
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return TokenResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestSecurityToken(SecurityTokenApiRepository.SecurityTokenRequest(password))
            }
            val token = response.body()?.securityToken
            when {
                // A token must be non-empty to count. For example, a 200 with "security_token":""
                // falls through to the last branch and becomes Failed with the HTTP message, since
                // a successful reply has no error body.
                response.isSuccessful && !token.isNullOrEmpty() -> TokenResult.Success(token)
                response.code() == 400 -> TokenResult.IncorrectPassword
                response.code() == 429 ->
                    TokenResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                else -> TokenResult.Failed(response.errorBody()?.string() ?: response.message())
            }
        } catch (e: IOException) {
            // IOException is caught before Exception, so network failures are reported separately.
            TokenResult.NoNetwork
        } catch (e: Exception) {
            TokenResult.Failed(e.localizedMessage ?: "")
        }
    }

    suspend fun authenticate(passwordHash: ByteArray): SrpResult {
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return SrpResult.TokenInvalid
        // The hex string of the hash goes in the request's "password" field.
        val request = SecurityTokenApiRepository.SecurityTokenRequest(CharBytesConverter.toHexString(passwordHash))
        return try {
            val response = withContext(networkDispatcher) { sri.requestSecurityToken(request) }
            val token = response.body()?.securityToken
            when {
                response.isSuccessful && !token.isNullOrEmpty() -> SrpResult.SecurityToken(token)
                // A 2xx reply without a token.
                response.isSuccessful -> SrpResult.TokenMissing
                response.code() == 400 -> SrpResult.InvalidCredentials
                response.code() == 401 || response.code() == 403 -> SrpResult.TokenInvalid
                response.code() == 429 ->
                    SrpResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                // For a server error, the body is used, else the HTTP message.
                response.code() >= 500 -> SrpResult.SessionError(response.errorBody()?.string() ?: response.message())
                else -> SrpResult.UnknownError
            }
        } catch (e: Exception) {
            // With no IOException branch, network failures also arrive as SessionFailure.
            SrpResult.SessionFailure(e)
        }
    }
}
