/*
 * Sends a user registration request to the sync REST API and turns every outcome into a sealed
 * Result instead of throwing. The call runs on the injected network dispatcher. The response code
 * then picks Success, Failed with a parsed 400 body, or Empty. IO failures map to NetworkError and
 * other exceptions to Error.
 */
package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.User
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegistrationBadRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class RegistrationApiRepository(
        private val restApiClientFactory: SyncRestInterfaceFactory,
        private val networkDispatcher: CoroutineDispatcher,
        private val jsonConverter: Gson
) {

    /**
     * These are the outcomes a caller must handle; Empty covers non-2xx responses that carry no
     * usable error body.
     */
    sealed class Result {
        object Success : Result()
        object Empty : Result()
        data class Failed(val badRequest: RegistrationBadRequest) : Result()
        data class Error(val exception: Exception) : Result()
        data class NetworkError(val exception: Exception) : Result()
    }

    suspend fun registration(user: User): Result {
        val sri: SyncRestInterface = restApiClientFactory.regularSyncRestInterface

        return try {
            val response = withContext(networkDispatcher){
                sri.postUser(user)
            }
            val code: Int = response.code()
            if (response.isSuccessful) {
                Result.Success
            } else {
                // The error body is read once as a string and is null when the response sent no
                // body.
                val bodyAsString = response.errorBody()?.string()
                when {
                    code == 400 -> {
                        if (bodyAsString != null) {
                            // Gson may return null, e.g. for an empty body
                            val badRequest: RegistrationBadRequest? = jsonConverter.fromJson(bodyAsString, RegistrationBadRequest::class.java)
                            if (badRequest != null) {
                                // Returns straight from registration, skipping the Empty fallback
                                // below.
                                return Result.Failed(badRequest)
                            }
                        }
                        Result.Empty
                    }
                    else -> Result.Empty
                }
            }
        } catch (exc: IOException) {
            // IOException is caught before the general Exception, so connection failures reach
            // NetworkError rather than Error.
            Result.NetworkError(exc)
        } catch (exc: JsonParseException) {
            Result.Error(exc)
        } catch (exc: Exception) {
            Result.Error(exc)
        }
    }

    companion object
}
