/*
 * Posts a survey response to the sync API on the network dispatcher and reports the outcome as a
 * Result. A missing interface and a non-2xx response both yield Failure, IO errors yield
 * NetworkError, and any other exception is carried inside Error.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class SendTeamSurveyApiRepository(
    private val apiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    sealed class Result {
        object Success : Result()
        object Failure : Result()
        object NetworkError : Result()
        data class Error(val exception: Exception) : Result()
    }

    suspend fun sendTeamSurvey(
        surveyId: Int,
        customStatus: String?,
        commentaries: String
    ): Result {
        // Parameters go into payload fields with different names: surveyId to score, customStatus
        // to comment, and commentaries to responseType.
        val payload = PostSurveyPayload(
            score = surveyId,
            comment = customStatus,
            responseType = commentaries
        )

        // Without a keyed interface, Failure is returned before any request is sent.
        val keyableSyncRestInterface =
            apiClientFactory.getKeyedSyncRestInterfaceWithoutNulls() ?: return Result.Failure
        try {
            val isSuccess = withContext(networkDispatcher) {
                keyableSyncRestInterface.postSurveyResult(payload)
            }.isSuccessful
            return when {
                isSuccess -> Result.Success
                else -> Result.Failure
            }
        } catch (e: IOException) {
            // Connection problems are reported apart from other exceptions, which are handed back
            // to the caller inside Error.
            return Result.NetworkError
        } catch (e: Exception) {
            return Result.Error(e)
        }
    }
}
