/*
 * Sends an email-change request and reduces every outcome to one ChangeEmailResult value.
 * changeEmail gets a keyed sync REST interface, runs the POST on the injected dispatcher, and
 * passes any non-success response to mapErrorResponse, which reads the error body's JSON by status
 * code. Exceptions from that whole path, including JSON parsing inside the mapper, are caught in
 * changeEmail and become NetworkError or UnknownError.
 */
package com.server.auditor.ssh.client.username

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class ChangeEmailApiRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    companion object {
        /**
         * Substring matched against the first otp_token message of a 487 body; a match yields
         * TokenInvalid instead of OtpError.
         */
        const val OTP_TOKEN_INVALID = "Token is invalid"
    }

    sealed class ChangeEmailResult {
        object Success : ChangeEmailResult()
        object NetworkError : ChangeEmailResult()
        object UnknownError : ChangeEmailResult()
        object Unauthorized : ChangeEmailResult()
        object OtpError : ChangeEmailResult()
        object TokenInvalid : ChangeEmailResult()
        /**
         * Holds the first entry of the email and security_token error arrays; each is null when
         * its key is absent or its array is empty.
         */
        data class BadRequestError(
            val emailError: String? = null,
            val tokenError: String? = null
        ) : ChangeEmailResult()
    }

    suspend fun changeEmail(
        email: String,
        password: String,
        securityToken: String?
    ): ChangeEmailResult {
        val sri = restApiClientFactory.getKeyedSyncRestInterfaceWithoutNulls()
        return try {
            if (sri == null) {
                return ChangeEmailResult.UnknownError
            }

            val request = ChangeEmailRequest(email, password, securityToken)
            val response = withContext(networkDispatcher) { sri.postUserEmail(request) }

            if (response.isSuccessful) ChangeEmailResult.Success else mapErrorResponse(response)
        } catch (e: JSONException) {
            ChangeEmailResult.UnknownError
        } catch (e: IOException) {
            ChangeEmailResult.NetworkError
        } catch (e: Exception) {
            ChangeEmailResult.UnknownError
        }
    }

    private fun mapErrorResponse(response: Response<Void>): ChangeEmailResult {
        return when (response.code()) {
            400 -> {
                // A missing error body becomes an empty string, which JSONObject rejects with
                // JSONException, so changeEmail returns UnknownError; a key holding a non-array
                // fails the same way.
                val json = JSONObject(response.errorBody()?.string() ?: "")
                val email = if (json.has("email")) {
                    json.getJSONArray("email").let { if (it.length() > 0) it.getString(0) else null }
                } else {
                    null
                }
                val securityToken = if (json.has("security_token")) {
                    json.getJSONArray("security_token").let { if (it.length() > 0) it.getString(0) else null }
                } else {
                    null
                }
                ChangeEmailResult.BadRequestError(email, securityToken)
            }
            401 -> ChangeEmailResult.Unauthorized
            // For example, an otp_token array whose first entry contains "Token is invalid" maps
            // to TokenInvalid, while any other message, an empty array or a missing key maps to
            // OtpError.
            487 -> {
                val json = JSONObject(response.errorBody()?.string() ?: "")
                val otpToken = if (json.has("otp_token")) {
                    json.getJSONArray("otp_token").let { if (it.length() > 0) it.getString(0) else null }
                } else {
                    null
                }
                when {
                    otpToken?.contains(OTP_TOKEN_INVALID) ?: false -> ChangeEmailResult.TokenInvalid
                    else -> ChangeEmailResult.OtpError
                }
            }
            else -> ChangeEmailResult.UnknownError
        }
    }
}
