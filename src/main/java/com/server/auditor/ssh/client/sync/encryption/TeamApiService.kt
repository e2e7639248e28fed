/*
 * Registers a trial user through the regular sync REST interface and maps the HTTP outcome, or any
 * thrown exception, to a RegistrationResult value, so callers branch on a sealed type instead of
 * catching. The POST runs on the injected network dispatcher, and a 400 error body is parsed with
 * the injected Gson.
 */
package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.TrialRegistrationBadRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class TeamApiService(
    private val restClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    /**
     * Failed carries a parsed 400 body, Empty covers other non-success outcomes, NetworkError
     * wraps IOException, and Error wraps parse and other exceptions.
     */
    sealed class RegistrationResult {
        object Success : RegistrationResult()
        data class Failed(val badRequest: TrialRegistrationBadRequest) : RegistrationResult()
        object Empty : RegistrationResult()
        data class NetworkError(val exception: Exception) : RegistrationResult()
        data class Error(val exception: Exception) : RegistrationResult()
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun trialRegistration(body: UserTrial): RegistrationResult {
        val result: RegistrationResult
        val syncRestInterface = restClientFactory.regularSyncRestInterface

        try {
            val response = withContext(networkDispatcher) {
                syncRestInterface.postTrialUser(body)
            }

            val statusCode = response.code()
            // With Retrofit this is null for successful responses, so only failures yield a string
            // here.
            val errorBody = response.errorBody()?.string()

            result = when {
                response.isSuccessful -> {
                    RegistrationResult.Success
                }
                // Gson returning null falls back to Empty; a 500 reaches the else branch and also
                // gives Empty.
                statusCode == HTTP_BAD_REQUEST && errorBody != null -> {
                    jsonConverter.fromJson(errorBody, TrialRegistrationBadRequest::class.java)
                        ?.let(RegistrationResult::Failed)
                        ?: RegistrationResult.Empty
                }
                else -> {
                    RegistrationResult.Empty
                }
            }

            return result
        } catch (parsException: JsonParseException) {
            return RegistrationResult.Error(parsException)
        } catch (networkException: IOException) {
            return RegistrationResult.NetworkError(networkException)
        } catch (exception: Exception) {
            return RegistrationResult.Error(exception)
        }
    }

    companion object {
        private const val HTTP_BAD_REQUEST = 400
    }

}
