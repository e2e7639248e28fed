/*
 * Gets a security token with one request: the given hash goes in the "password" field of
 * SecurityTokenRequest, and the token is read from SecurityTokenResponse. BillingProvider uses
 * these same request and response classes. The checks run in order: a 2xx with a token, then a 2xx
 * without one, then status codes. Exceptions are split into network errors and other failures.
 */
package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * A security token of the signed-in account for its password (hash), which the server asks for before
 * a change of the account (e-mail, password): the legacy (v3) way, before the SRP sign-in.
 */
class SecurityTokenApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class SecurityTokenResult {
        class Success(val token: String) : SecurityTokenResult()
        class ServerError(val code: Int) : SecurityTokenResult()
        class Throttled(val seconds: Int) : SecurityTokenResult()
        object WrongPassword : SecurityTokenResult()
        /** The API key was refused. */
        object UnknownError : SecurityTokenResult()
        /** An answer without a token. */
        object UnexpectedError : SecurityTokenResult()
        class Failure(val throwable: Throwable) : SecurityTokenResult()
        object NetworkError : SecurityTokenResult()
    }

    /**
     * Gson writes the field under the name given in SerializedName.
     */
    data class SecurityTokenRequest(
        @SerializedName("password") val password: String
    )

    /**
     * Nullable, so a reply with no security_token reads as null.
     */
    data class SecurityTokenResponse(
        @SerializedName("security_token") val securityToken: String?
    )

    suspend fun getSecurityToken(passwordHash: String): SecurityTokenResult {
        /**
         * Without a keyed interface, this returns UnknownError and sends no request.
         */
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return SecurityTokenResult.UnknownError
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestSecurityToken(SecurityTokenRequest(passwordHash))
            }
            val token = response.body()?.securityToken
            when {
                // Empty and null tokens both fail this check.
                response.isSuccessful && !token.isNullOrEmpty() -> SecurityTokenResult.Success(token)
                // For example, a 200 with an empty token gives UnexpectedError.
                response.isSuccessful -> SecurityTokenResult.UnexpectedError
                response.code() == 400 -> SecurityTokenResult.WrongPassword
                // A refused API key is reported as UnknownError.
                response.code() == 401 || response.code() == 403 -> SecurityTokenResult.UnknownError
                response.code() == 429 ->
                    SecurityTokenResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                else -> SecurityTokenResult.ServerError(response.code())
            }
        } catch (e: IOException) {
            // Covers IOException only.
            SecurityTokenResult.NetworkError
        } catch (e: Exception) {
            // Covers every other exception.
            SecurityTokenResult.Failure(e)
        }
    }
}
