/*
 * Asks the auth sync REST interface whether a username is available and returns one
 * CheckUsernameResult. checkUsername runs the request on the injected executor dispatcher, turns a
 * successful body into Success, and hands the status code and error body text to mapErrorResponse.
 * The mapper parses 400 bodies with Gson and 429 bodies with org.json; exceptions escaping it are
 * turned into Error by checkUsername's catch.
 */
package com.server.auditor.ssh.client.username

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.CheckUsernameBadRequest
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CheckUsernameApiRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {

    companion object {
        /**
         * Fallback message for 400 responses whose body parses to null or carries no username
         * error.
         */
        private const val ENTER_VALID_EMAIL = "Enter a valid email address."
    }

    sealed class CheckUsernameResult {
        data class Success(val isAvailable: Boolean) : CheckUsernameResult()
        data class Failed(val error: String) : CheckUsernameResult()
        data class Error(val exception: Exception) : CheckUsernameResult()
        data class ThrottlingError(val message: String) : CheckUsernameResult()
    }

    suspend fun checkUsername(username: String): CheckUsernameResult {
        val sri = restApiClientFactory.authSyncRestInterface
        return try {
            val requestBody = CheckUsernameModel(username)
            val response = withContext(networkDispatcher) {
                sri.checkEmailAvailability(requestBody)
            }
            if(response.isSuccessful) {
                val responseBody = response.body()
                // A successful response with no body, or with a null flag, is reported as
                // available.
                CheckUsernameResult.Success(isAvailable = responseBody?.isAvailable ?: true)
            } else {
                val errorCode = response.code()
                val errorBody = response.errorBody()?.string() ?: ""
                mapErrorResponse(errorCode, errorBody)
            }
        } catch (e: Exception) {
            CheckUsernameResult.Error(e)
        }
    }

    private fun mapErrorResponse(errorCode: Int, errorBodyString: String): CheckUsernameResult {
        return try {
            when (errorCode) {
                400 -> {
                    val errorBadRequest =
                        jsonConverter.fromJson(errorBodyString, CheckUsernameBadRequest::class.java)
                    // Gson returns null for an empty body, so a 400 with no body yields
                    // Failed("Enter a valid email address.").
                    if (errorBadRequest != null) {
                        val errorMessage = errorBadRequest.getUsernameError() ?: ENTER_VALID_EMAIL
                        CheckUsernameResult.Failed(errorMessage)
                    } else {
                        CheckUsernameResult.Failed(ENTER_VALID_EMAIL)
                    }
                }

                429 -> {
                    // JSONObject throws JSONException on an empty or non-object body; the catch
                    // below only handles JsonSyntaxException, so that exception reaches
                    // checkUsername and becomes Error.
                    val errorBodyJson = JSONObject(errorBodyString)
                    if (errorBodyJson.has("detail")) {
                        CheckUsernameResult.ThrottlingError(errorBodyJson.getString("detail"))
                    } else {
                        CheckUsernameResult.Failed("Unexpected error code: $errorCode")
                    }
                }

                else -> {
                    // Any status other than 400 or 429, such as 500, gives this fixed Failed
                    // message rather than an Error.
                    CheckUsernameResult.Failed("Something went wrong. Please try again later.")
                }
            }
        } catch (e: JsonSyntaxException) {
            CheckUsernameResult.Error(e)
        }
    }
}
