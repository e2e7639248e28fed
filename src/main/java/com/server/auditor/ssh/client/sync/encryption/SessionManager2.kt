package com.server.auditor.ssh.client.sync.encryption

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server for new salts of the account's crypto (the crypto migration's first step):
 * the vault keys are then derived again from the password with them.
 */
class SessionManager2(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class RegenerateResult {
        class Success(val base64Salt: String, val base64HmacSalt: String) : RegenerateResult()
        /** No answer could be had (no network, the call was cut). */
        object Cancelled : RegenerateResult()
        class Failure(val throwable: Throwable) : RegenerateResult()
        class ServerError(val message: String) : RegenerateResult()
        /** The API key was refused. */
        object WrongPassword : RegenerateResult()
        object UnknownError : RegenerateResult()
    }

    suspend fun regenerateCrypto(): RegenerateResult {
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return RegenerateResult.UnknownError
        return try {
            val response = withContext(networkDispatcher) { sri.getCryptoRegenerate().execute() }
            val body = response.body()
            when {
                response.isSuccessful && body?.base64Salt != null && body.base64HMacSalt != null ->
                    RegenerateResult.Success(body.base64Salt, body.base64HMacSalt)
                response.code() == 401 || response.code() == 403 -> RegenerateResult.WrongPassword
                response.code() in 400..599 ->
                    RegenerateResult.ServerError(response.errorBody()?.string() ?: response.message())
                else -> RegenerateResult.UnknownError
            }
        } catch (e: IOException) {
            RegenerateResult.Cancelled
        } catch (e: Exception) {
            RegenerateResult.Failure(e)
        }
    }
}
