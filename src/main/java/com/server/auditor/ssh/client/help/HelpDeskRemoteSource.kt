/*
 * Fetches the token on the given dispatcher and reports it as a two-case result, so callers branch
 * only on Success or Failed.
 */
package com.server.auditor.ssh.client.help

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** The signed-in account's token for the ProductBoard feature portal (a JWT), from the server. */
class HelpDeskRemoteSource(
    private val syncRestInterfaceFactory: SyncRestInterfaceFactory,
    private val ioDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        class Success(val jwtToken: String) : Result()
        object Failed : Result()
    }

    suspend fun requestProductBoardToken(): Result = withContext(ioDispatcher) {
        // Without a keyed REST interface no request is sent, and the result is Failed at once.
        val sri = syncRestInterfaceFactory.getKeyedSyncRestInterface() ?: return@withContext Result.Failed
        try {
            val response = sri.requestProductBoardToken()
            val token = response.body()?.jwtToken
            // A successful status alone is not enough: a null or empty token in the body also
            // gives Failed, as does an IOException.
            if (response.isSuccessful && !token.isNullOrEmpty()) Result.Success(token) else Result.Failed
        } catch (e: IOException) {
            Result.Failed
        }
    }
}
