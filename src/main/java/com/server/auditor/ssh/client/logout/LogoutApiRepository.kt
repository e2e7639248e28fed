/*
 * Sends a logout request to the sync API for a given key and turns the outcome into a
 * LogoutResult. The REST interface is built from the factory on each call. The request runs on the
 * network dispatcher, and the response is then classified on the caller's context.
 */
package com.server.auditor.ssh.client.logout

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext

class LogoutApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
) {

    suspend fun logout(key: ApiKey) : LogoutResult {
        val sri = restApiClientFactory.getSyncRestInterface(key)
        // An exception here means no response arrived, so Error is returned at once and the
        // response checks are skipped.
        val response = try {
            withContext(networkDispatcher) {
                sri.logoutNew()
            }
        } catch (logoutTransportError: Exception) {
            return LogoutResult.Error(logoutTransportError)
        }

        // Reading the error body can itself throw, hence this second catch. A failed response with
        // no body yields Failed with an empty string.
        return try {
            when {
                response.isSuccessful -> LogoutResult.Success
                else -> LogoutResult.Failed(response.errorBody()?.string() ?: "")
            }
        } catch (logoutError: Exception) {
            LogoutResult.Error(logoutError)
        }
    }

    /**
     * Success carries nothing, Failed holds the server's error text, and Error holds the exception
     * thrown while calling or reading.
     */
    sealed class LogoutResult {
        object Success : LogoutResult()
        data class Failed(val details: String) : LogoutResult()
        data class Error(val e: Exception) : LogoutResult()
    }

}
