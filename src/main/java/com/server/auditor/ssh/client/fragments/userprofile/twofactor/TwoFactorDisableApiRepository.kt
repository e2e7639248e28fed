/*
 * Sends a request to turn off two-factor authentication using the user's password and one-time
 * token, then maps the HTTP outcome to a sealed result type. disable2fa runs the call on the
 * injected dispatcher. It hands successful responses to toSuccessResult and all others to
 * toFailureResult, which reads the status code, the error body JSON or the Retry-After header.
 * Parsing, network and other exceptions are caught and turned into results, so callers always get
 * a value instead of an exception.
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
import java.net.HttpURLConnection

/**
 * Holds no mutable state, and each call reads the REST interface from the factory again.
 */
class TwoFactorDisableApiRepository(
    private val resetClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    companion object {
        private const val RESPONSE_CODE_VALIDATION_FAILED = 487
        private const val RESPONSE_CODE_THROTTLED = 429
        private const val RETRY_AFTER_HEADER_NAME = "Retry-After"
        private const val INVALID_TOKEN_FIELD_NAME = "otp_token"
    }

    /**
     * Failure cases carry the server's message or a wait time, while Unspecified covers every
     * outcome the code does not recognise, including a missing client or an unusable body.
     */
    sealed class TwoFactorDisableResult {
        data class Success(
            val secureToken: String
        ) : TwoFactorDisableResult()

        data class Failed(val error: String) : TwoFactorDisableResult()

        data class InvalidTokenError(val error: String) : TwoFactorDisableResult()
        data class UnauthenticatedError(val error: String) : TwoFactorDisableResult()
        data class ThrottledError(val seconds: Int) : TwoFactorDisableResult()

        data class FailedException(
            val e: Exception
        ) : TwoFactorDisableResult()
        object NetworkError : TwoFactorDisableResult()
        object Unspecified : TwoFactorDisableResult()
    }

    suspend fun disable2fa(
        password: String,
        token: String
    ): TwoFactorDisableResult {
        // A null interface ends the call at once with Unspecified, before any request is made.
        val repository =
            resetClientFactory.keyedSyncRestInterface ?: return TwoFactorDisableResult.Unspecified
        return try {
            val response = withContext(networkDispatcher) {
                return@withContext repository.disable2faOtp(
                    Auth2faModel(token, password)
                )
            }
            if (response.isSuccessful) {
                toSuccessResult(token)
            } else {
                toFailureResult(response.code(), response.headers(), response.errorBody())
            }
        } catch (ex: JSONException) {
            TwoFactorDisableResult.Unspecified
        } catch (ex: IOException) {
            return TwoFactorDisableResult.NetworkError
        } catch (ex: Exception) {
            return TwoFactorDisableResult.FailedException(ex)
        }
    }

    private fun toFailureResult(
        code: Int,
        headers: Headers,
        errorBody: ResponseBody?
    ): TwoFactorDisableResult {
        // A missing error body gives Unspecified for any status code, even 429, where only the
        // header would be read.
        if (errorBody == null) {
            return TwoFactorDisableResult.Unspecified
        }
        return when (code) {
            HttpURLConnection.HTTP_BAD_REQUEST -> TwoFactorDisableResult.Unspecified
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                val json = JSONObject(errorBody.string())
                if (json.has("detail")) {
                    TwoFactorDisableResult.UnauthenticatedError(json.getString("detail"))
                } else {
                    TwoFactorDisableResult.Unspecified
                }
            }
            RESPONSE_CODE_THROTTLED -> {
                // A Retry-After of "30" gives 30 seconds. A value of "2.5" fails the digit check,
                // is parsed as a float and is truncated to 2. Text that fits neither form, or
                // digits too large for an Int, gives 0.
                val secondsString = headers[RETRY_AFTER_HEADER_NAME]
                if (secondsString.isNullOrEmpty()) {
                    TwoFactorDisableResult.Unspecified
                } else {
                    val seconds =  if (TextUtils.isDigitsOnly(secondsString)) {
                        secondsString.toIntOrNull() ?: 0
                    } else {
                        secondsString.toFloatOrNull()?.toInt() ?: 0
                    }
                    TwoFactorDisableResult.ThrottledError(seconds)
                }
            }
            RESPONSE_CODE_VALIDATION_FAILED -> {
                val json = JSONObject(errorBody.string())
                // Expects a body like {"otp_token":["Invalid code"]} and keeps only the first
                // message. A value that is not an array throws JSONException, which disable2fa
                // turns into Unspecified.
                if (json.has(INVALID_TOKEN_FIELD_NAME)) {
                    val errorList = json.getJSONArray(INVALID_TOKEN_FIELD_NAME)
                    if (errorList.length() != 0) {
                        TwoFactorDisableResult.InvalidTokenError(errorList.getString(0))
                    } else {
                        TwoFactorDisableResult.Unspecified
                    }
                } else {
                    TwoFactorDisableResult.Unspecified
                }
            }
            else -> TwoFactorDisableResult.Unspecified
        }
    }

    private fun toSuccessResult(
        secureToken: String
    ): TwoFactorDisableResult {
        // The success result carries the token passed to disable2fa, and an empty token gives
        // Unspecified even though the server accepted the request.
        if (secureToken.isNotEmpty()) {
            return TwoFactorDisableResult.Success(secureToken)
        }
        return TwoFactorDisableResult.Unspecified
    }
}
