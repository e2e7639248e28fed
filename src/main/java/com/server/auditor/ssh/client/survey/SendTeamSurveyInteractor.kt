/*
 * Sends a team survey answer through the API repository and maps each of its four outcomes to one
 * callback method, or, in the blocking variant, to a SurveyResult value. The suspend method does
 * the work. The blocking method wraps it and waits until a callback resumes the continuation with
 * the matching result.
 */
package com.server.auditor.ssh.client.survey

import com.server.auditor.ssh.client.repositories.SendTeamSurveyApiRepository
import com.server.auditor.ssh.client.utils.exhaustive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class SendTeamSurveyInteractor(
private val sendTeamSurveyApiRepository: SendTeamSurveyApiRepository
) {

    sealed class SurveyResult {

        object Success : SurveyResult()
        object Cancelled : SurveyResult()
        data class Error(val exception: Exception) : SurveyResult()
        object Failed : SurveyResult()

    }

    interface SurveyCallback {

        fun onSuccess()
        fun onCancelled()
        fun onError(exception: Exception)
        fun onFailed()

    }

    suspend fun sendTeamSurvey(
        surveyType: Int,
        answer: String?,
        responseType: String,
        callback: SurveyCallback
    ) {
        // A null answer is sent as an empty string.
        when (val result = sendTeamSurveyApiRepository.sendTeamSurvey(surveyType, answer ?: "", responseType)) {
            is SendTeamSurveyApiRepository.Result.Error -> {
                callback.onError(result.exception)
            }
            SendTeamSurveyApiRepository.Result.Failure -> {
                callback.onFailed()
            }
            // A network error is reported to the callback as a cancellation, not as a failure.
            SendTeamSurveyApiRepository.Result.NetworkError -> {
                callback.onCancelled()
            }
            SendTeamSurveyApiRepository.Result.Success -> {
                callback.onSuccess()
            }
        }.exhaustive
    }

    /**
     * Blocks the calling thread until the request finishes and a callback has supplied the result.
     */
    fun sendTeamSurveyBlocking(surveyType: Int, answer: String?, responseType: String): SurveyResult =
        runBlocking {
            suspendCancellableCoroutine { continuation ->
                runBlocking {
                    sendTeamSurvey(surveyType, answer, responseType, object : SurveyCallback {

                        override fun onSuccess() {
                            continuation.resume(SurveyResult.Success)
                        }

                        override fun onCancelled() {
                            continuation.resume(SurveyResult.Cancelled)
                        }

                        override fun onError(exception: Exception) {
                            continuation.resume(SurveyResult.Error(exception))
                        }

                        override fun onFailed() {
                            continuation.resume(SurveyResult.Failed)
                        }

                    })
                }
            }
        }
}
