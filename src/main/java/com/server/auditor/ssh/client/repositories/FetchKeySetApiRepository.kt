/*
 * Fetches the user's encrypted personal key set from the server and wraps it in a result type. A
 * missing keyed interface or an unsuccessful reply gives Failure, an IOException gives
 * NetworkError, and any other exception gives Failure.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException

class FetchKeySetApiRepository(
    private val apiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class FetchKeySetResult {
        data class Success(val keySet: EncryptedPersonalKeySet) : FetchKeySetResult()
        object NetworkError : FetchKeySetResult()
        object Failure : FetchKeySetResult()
    }

    suspend fun fetchKeySet(): FetchKeySetResult {
        val sri = apiClientFactory.keyedSyncRestInterface
            ?: return FetchKeySetResult.Failure

        return try {
            val result = kotlinx.coroutines.withContext(networkDispatcher) {
                sri.fetchMyEncryptedKeySet()
            }

            val responseBody = result.body()
            // A successful status with an empty body still counts as Failure, so Success always
            // carries a non-null key set.
            if (result.isSuccessful && responseBody != null) {
                return FetchKeySetResult.Success(responseBody)
            }

            FetchKeySetResult.Failure
        } catch (networkError: IOException) {
            FetchKeySetResult.NetworkError
        } catch (unknownError: Exception) {
            FetchKeySetResult.Failure
        }
    }
}
