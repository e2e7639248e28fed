/*
 * Registers a phone number for two-factor sign-in and reports the outcome as one RegisterResult
 * value. register2faByPhone sends only the phone to the server on the injected dispatcher and
 * passes failed responses to mapRegisterError, which reads the JSON error body for 400 and 401.
 * Exceptions are mapped by type, so callers never see them thrown.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class TwoFactorRegisterApiRepository(
    private val resetClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class RegisterResult {

        data class Failed(val error: String) : RegisterResult()

        object UnknownError : RegisterResult()
        data class FailedException(val e: Exception) : RegisterResult()
        object NetworkError : RegisterResult()
        data class UnauthenticatedError(val error: String): RegisterResult()
        data class BadRequestError(val error: String): RegisterResult()
        data class Success(val secureToken: String) : RegisterResult()
    }

    suspend fun register2faByPhone(phone: String, secureToken: String): RegisterResult {
        // Obtained outside the try block, so a failure inside the factory is not converted into a
        // result.
        val sri = resetClientFactory.getKeyedSyncRestInterface()
        return try {
            if (sri == null) return RegisterResult.UnknownError

            val response = withContext(networkDispatcher) {
                sri.register2fa(CellPhoneModel(phone))
            }

            return if (response.isSuccessful) {
                // The request never carries secureToken; on success the caller's own token is
                // echoed back, and an empty one becomes UnknownError.
                secureToken.toRegisterResult()
            } else {
                response.code().mapRegisterError(response.errorBody())
            }
        } catch (e: JSONException) {
            RegisterResult.UnknownError
        } catch (e: IOException) {
            RegisterResult.NetworkError
        } catch (e: Exception) {
            RegisterResult.FailedException(e)
        }
    }

    private fun Int.mapRegisterError(errorBody: ResponseBody?): RegisterResult {
        // Reading the body with string() consumes it, so each branch below reads it only once.
        if (errorBody == null) return RegisterResult.UnknownError

        return when (this) {
            HTTP_BAD_REQUEST -> JSONObject(
                errorBody.string()
            ).run {
                // There is no has() check here: a body without an "error" array throws
                // JSONException, which register2faByPhone maps to UnknownError.
                val errorsList = getJSONArray("error")
                if (errorsList.length() != 0) {
                    // Only the first message is reported; for example ["Invalid phone", "Too
                    // short"] gives BadRequestError("Invalid phone").
                    RegisterResult.BadRequestError(errorsList.getString(0))
                } else {
                    RegisterResult.UnknownError
                }
            }
            HTTP_UNAUTHENTICATED -> JSONObject(
                errorBody.string()
            ).run {
                if (has("detail")) {
                    RegisterResult.UnauthenticatedError(
                        getString("detail")
                    )
                } else RegisterResult.UnknownError
            }
            else -> RegisterResult.UnknownError
        }
    }

    private fun String.toRegisterResult() = if (length > 0) {
        RegisterResult.Success(this)
    } else RegisterResult.UnknownError

    companion object {
        private const val HTTP_BAD_REQUEST = 400
        private const val HTTP_UNAUTHENTICATED = 401
    }
}
