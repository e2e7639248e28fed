/*
 * Asks the server, through the keyed sync REST interface, to clear remote history and maps the
 * outcome to one of three results. The request runs on the injected network dispatcher, and
 * exceptions are turned into results instead of being thrown to the caller.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException

class ClearRemoteHistoryRepo(
    private val apiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class ClearResult {
        object Success : ClearResult()
        object NetworkError : ClearResult()
        object Failure : ClearResult()
    }

    suspend fun clearRemoteHistory(): ClearResult {
        val sri = apiClientFactory.keyedSyncRestInterface
            ?: return ClearResult.Failure

        return try {
            val response = kotlinx.coroutines.withContext(networkDispatcher) {
                sri.clearRemoteHistory()
            }
            if (response.isSuccessful) {
                return ClearResult.Success
            }

            ClearResult.Failure
        } catch (networkError: IOException) {
            ClearResult.NetworkError
        } catch (unknownError: Exception) {
            ClearResult.Failure
        }
    }
}
