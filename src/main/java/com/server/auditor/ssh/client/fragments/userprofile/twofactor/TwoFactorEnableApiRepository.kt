/*
 * Wraps the server call that turns on one-time-password two-factor sign-in and folds every outcome
 * into one EnableResult value instead of letting exceptions escape. enable2fa runs the request on
 * the injected dispatcher, then sends failed HTTP responses to mapErrorResponse, which reads the
 * JSON error body or the Retry-After header depending on the status code. Parse, I/O and other
 * exceptions are caught after the call and mapped to their own results.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import android.text.TextUtils
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class TwoFactorEnableApiRepository(
    private val resetClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class EnableResult {

        data class Success(
            val secureToken: String
        ) : EnableResult()

        object NetworkError : EnableResult()
        object UnknownError : EnableResult()

        data class InvalidTokenError(val error: String) : EnableResult()
        data class UnauthenticatedError(val error: String) : EnableResult()
        data class ThrottledError(val seconds: Int) : EnableResult()

        data class Failed(val error: String) : EnableResult()

        data class FailedException(val e: Exception) : EnableResult()
    }

    suspend fun enable2fa(code: String, otpToken: String): EnableResult {
        // Fetched before the try block, so an exception from the factory itself reaches the
        // caller.
        val sri = resetClientFactory.getKeyedSyncRestInterface()
        return try {
            if (sri == null) return EnableResult.UnknownError

            // Only the network call runs on the injected dispatcher; mapping the response happens
            // back on the caller's context.
            val response = withContext(networkDispatcher) {
                sri.enable2faOtp(Auth2faModel(otpToken, code))
            }

            if (response.isSuccessful) {
                // The success result carries the caller's otpToken, not anything from the response
                // body, and an empty token becomes UnknownError.
                otpToken.toEnableResult()
            } else {
                response.code().mapErrorResponse(
                    headers = response.headers(),
                    response.errorBody()
                )
            }
        } catch (e: JSONException) {
            EnableResult.UnknownError
        } catch (e: IOException) {
            EnableResult.NetworkError
        } catch (e: Exception) {
            EnableResult.FailedException(e)
        }
    }

    private fun Int.mapErrorResponse(
        headers: Headers,
        errorBody: ResponseBody?
    ): EnableResult {
        // A missing body yields UnknownError for every status, including 429, even when
        // Retry-After is present.
        if (errorBody == null) return EnableResult.UnknownError

        return when (this) {
            HTTP_BAD_REQUEST -> EnableResult.UnknownError
            // Only the first message in the otp_token array is kept; a non-array value throws
            // JSONException, which enable2fa turns into UnknownError.
            HTTP_BAD_TOKEN -> JSONObject(
                errorBody.string()
            ).run {
                if (has("otp_token")) {
                    val errorsList = getJSONArray("otp_token")
                    if (errorsList.length() != 0) {
                        EnableResult.InvalidTokenError(errorsList.getString(0))
                    } else EnableResult.UnknownError
                } else EnableResult.UnknownError
            }

            HTTP_UNAUTHENTICATED -> JSONObject(
                errorBody.string()
            ).run {
                if (has("detail")) {
                    EnableResult.UnauthenticatedError(
                        getString("detail")
                    )
                } else EnableResult.UnknownError
            }

            HTTP_THROTTLING -> {
                val secondsString = headers["Retry-After"]
                // Retry-After may carry whole or fractional seconds
                when {
                    secondsString.isNullOrEmpty() -> EnableResult.UnknownError
                    // For example "30" gives 30 seconds; a digit string too large for Int gives 0
                    // because toIntOrNull returns null.
                    TextUtils.isDigitsOnly(secondsString) -> EnableResult.ThrottledError(
                        secondsString.toIntOrNull() ?: 0
                    )
                    else -> EnableResult.ThrottledError(
                        secondsString.toFloatOrNull()?.toInt() ?: 0
                    )
                }
            }

            else -> EnableResult.UnknownError
        }
    }

    private fun String.toEnableResult() = if (length > 0) {
        EnableResult.Success(this)
    } else EnableResult.UnknownError

    companion object {
        private const val HTTP_BAD_REQUEST = 400
        private const val HTTP_UNAUTHENTICATED = 401
        private const val HTTP_THROTTLING = 429
        private const val HTTP_BAD_TOKEN = 487
    }
}
