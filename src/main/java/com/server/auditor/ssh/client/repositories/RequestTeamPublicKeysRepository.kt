/*
 * Fetches team public keys grouped by device through the keyed sync REST interface, running the
 * call on the network dispatcher. Every outcome is folded into Result: the body on success, an
 * HTTP-code mapping on a failed response, and the exception type for thrown errors.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.IOException
import java.net.HttpURLConnection

class RequestTeamPublicKeysRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    sealed class Result {
        data class Success(val teamPublicKeysByDevices: TeamPublicKeysByDevices) : Result()
        object Unauthorized : Result()
        object Forbidden : Result()
        object NetworkError : Result()
        object UnknownError : Result()
    }

    /**
     * Only 401 and 403 get their own results, so any other failing code, such as 500, becomes
     * UnknownError.
     */
    private fun mapErrorCode(code: Int): Result {
        return when (code) {
            HttpURLConnection.HTTP_FORBIDDEN -> Result.Forbidden
            HttpURLConnection.HTTP_UNAUTHORIZED -> Result.Unauthorized
            else -> Result.UnknownError
        }
    }


    suspend fun requestPublicKeys(): Result {
        val restInterface = restApiClientFactory.getKeyedSyncRestInterfaceWithoutNulls()
        try {
            return when (restInterface) {
                // With no keyed interface available, no request is made.
                null -> Result.UnknownError
                else -> {
                    val response = withContext(networkDispatcher) {
                        restInterface.requestPublicKeys()
                    }
                    val body = response.body()
                    // A 2xx response with a null body is not treated as success; it goes to
                    // mapErrorCode, which turns code 200 into UnknownError.
                    if (response.isSuccessful && body != null) {
                        Result.Success(body)
                    } else {
                        mapErrorCode(response.code())
                    }
                }
            }
        } catch (e: JSONException) {
            // Parse failures map to UnknownError and IOException to NetworkError; both must be
            // caught before the general Exception clause, which would otherwise absorb them.
            return Result.UnknownError
        } catch (e: IOException) {
            return Result.NetworkError
        } catch (e: Exception) {
            return Result.UnknownError
        }
    }
}
