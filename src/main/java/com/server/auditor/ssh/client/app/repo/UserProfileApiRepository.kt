/*
 * Fetches the user's bulk account data over REST and folds HTTP errors and thrown exceptions into
 * the sealed Result type. requestUserProfile runs the call on the injected network dispatcher. It
 * then either returns Success or passes the status code and error body to mapErrorResponse. For
 * the outdated-client status, mapErrorResponse calls parseErrorBody, which uses Gson to read the
 * error body. The class keeps no state between calls.
 */
package com.server.auditor.ssh.client.app.repo

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class UserProfileApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class Result {
        data class Success(val bulkAccountResponse: BulkAccountResponse) : Result()
        object NetworkError : Result()
        object Unauthorized : Result()
        object Unknown : Result()
        data class Error(val exception: Exception) : Result()
        data class AppOutdatedError(val message: String) : Result()
    }

    suspend fun requestUserProfile(): Result {
        // Without a keyed REST interface, no request is made and Unknown is returned at once.
        val sri = restApiClientFactory.keyedSyncRestInterface ?: return Result.Unknown
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestBulkAccount()
            }
            val bulkAccountResponse = response.body()
            // A successful status with a null body is not treated as success. It falls through to
            // mapErrorResponse, where a 200, for example, matches neither case and yields Unknown.
            if (response.isSuccessful && bulkAccountResponse != null) {
                Result.Success(bulkAccountResponse)
            } else {
                mapErrorResponse(response.code(), response.errorBody())

            }
        } catch (e: IOException) {
            // IOException is caught before the general Exception, so connection failures map to
            // NetworkError rather than Error.
            Result.NetworkError
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    private fun mapErrorResponse(code: Int, errorBody: ResponseBody?): Result {
        return when (code) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> Result.Unauthorized
            // Only this status reads the error body; for every other code the body is left unread.
            HTTP_APP_OUTDATED_CODE -> parseErrorBody(errorBody)
            else -> Result.Unknown
        }
    }

    /**
     * Every path here returns AppOutdatedError; the body only decides whether the server's text or
     * APP_OUTDATED_MESSAGE is carried.
     */
    private fun parseErrorBody(errorBody: ResponseBody?): Result {
        if (errorBody == null) {
            return Result.AppOutdatedError(APP_OUTDATED_MESSAGE)
        }

        return try {
            val errorModel =
                jsonConverter.fromJson(errorBody.string(), MinimalVersionErrorModel::class.java)

            if (errorModel != null) {
                // Only the first entry of the error list is used. If the list is empty, the index
                // throws and the catch below supplies the default message.
                Result.AppOutdatedError(message = errorModel.error[0])
            } else {
                Result.AppOutdatedError(message = APP_OUTDATED_MESSAGE)
            }
        } catch (e: Exception) {
            Result.AppOutdatedError(message = APP_OUTDATED_MESSAGE)
        }
    }

    companion object {
        // Status code the server answers with when the client version is no longer supported
        private const val HTTP_APP_OUTDATED_CODE = 490
        private const val APP_OUTDATED_MESSAGE = "Application is outdated."
    }
}
