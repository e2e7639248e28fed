package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server to mail the instructions for resetting the password of the account with an e-mail
 * (the "forgot password" dialog of the sign-in screen).
 */
class ResetPasswordRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class ResetPasswordResult {
        object Success : ResetPasswordResult()
        /** The server refused the request; its message, if it gave one. */
        class Failed(val error: String) : ResetPasswordResult()
        class NetworkError(val exception: Exception) : ResetPasswordResult()
        class Error(val exception: Exception) : ResetPasswordResult()
    }

    data class ResetPasswordRequest(
        @SerializedName("email") val email: String
    )

    suspend fun resetPassword(email: String): ResetPasswordResult {
        val sri = restApiClientFactory.authSyncRestInterface
        return try {
            val response = withContext(networkDispatcher) {
                sri.resetPassword(ResetPasswordRequest(email))
            }
            if (response.isSuccessful) {
                ResetPasswordResult.Success
            } else {
                ResetPasswordResult.Failed(errorDetail(jsonConverter, response.errorBody()?.string()))
            }
        } catch (e: IOException) {
            ResetPasswordResult.NetworkError(e)
        } catch (e: Exception) {
            ResetPasswordResult.Error(e)
        }
    }
}
