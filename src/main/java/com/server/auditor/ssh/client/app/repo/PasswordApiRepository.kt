package com.server.auditor.ssh.client.app.repo

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server to mail the code of a forgotten password to the signed-in account (the migration's
 * forgot-password screen), over the password reset request.
 */
class PasswordApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class SendCodeResult {
        object Success : SendCodeResult()
        class Throttled(val message: String) : SendCodeResult()
        class Failed(val message: String) : SendCodeResult()
        object NetworkError : SendCodeResult()
    }

    suspend fun sendCode(): SendCodeResult {
        val email = AppSettings.getInstance().apiKey?.username ?: return SendCodeResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                restApiClientFactory.authSyncRestInterface
                    .resetPassword(ResetPasswordRepository.ResetPasswordRequest(email))
            }
            when {
                response.isSuccessful -> SendCodeResult.Success
                response.code() == 429 -> SendCodeResult.Throttled(errorMessage(response.errorBody()?.string()))
                else -> SendCodeResult.Failed(errorMessage(response.errorBody()?.string()))
            }
        } catch (e: IOException) {
            SendCodeResult.NetworkError
        } catch (e: Exception) {
            SendCodeResult.Failed(e.localizedMessage ?: "")
        }
    }

    // The server's "detail" of an error, else the body as it came.
    private fun errorMessage(body: String?): String {
        if (body.isNullOrEmpty()) return ""
        return try {
            jsonConverter.fromJson(body, JsonObject::class.java)?.get("detail")?.asString ?: body
        } catch (e: Exception) {
            body
        }
    }
}
