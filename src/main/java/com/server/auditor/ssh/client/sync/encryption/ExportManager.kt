package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The crypto migration's device password recovery: sends the account's data re-encrypted under the new
 * salts and gets back the new API key with the account's objects as the server now holds them.
 */
class ExportManager(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class RecoveryResult {
        class Success(val model: DevicePasswordRecoveryResponse) : RecoveryResult()
        /** The account was recovered already. */
        class Finished(val message: String) : RecoveryResult()
        class Throttled(val seconds: Int) : RecoveryResult()
        class ServerError(val message: String) : RecoveryResult()
        /** No answer could be had. */
        object Cancelled : RecoveryResult()
        object WrongPassword : RecoveryResult()
        class BadRequest(val message: String) : RecoveryResult()
        /** The server could not read the encrypted data sent. */
        class CryptoError(val message: String) : RecoveryResult()
        class UnknownError(val throwable: Throwable?) : RecoveryResult()
    }

    suspend fun recoverDevicePassword(request: DevicePasswordRecoveryRequest): RecoveryResult {
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return RecoveryResult.UnknownError(null)
        return try {
            val response = withContext(networkDispatcher) { sri.recoverDevicePassword(request) }
            val body = response.body()
            val code = response.code()
            when {
                response.isSuccessful && body != null -> RecoveryResult.Success(body)
                response.isSuccessful -> RecoveryResult.UnknownError(null)
                code == 400 -> RecoveryResult.BadRequest(errorMessage(response.errorBody()?.string()))
                code == 401 || code == 403 -> RecoveryResult.WrongPassword
                code == 409 -> RecoveryResult.Finished(errorMessage(response.errorBody()?.string()))
                code == 422 -> RecoveryResult.CryptoError(errorMessage(response.errorBody()?.string()))
                code == 429 -> RecoveryResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                code >= 500 -> RecoveryResult.ServerError(errorMessage(response.errorBody()?.string()))
                else -> RecoveryResult.UnknownError(null)
            }
        } catch (e: IOException) {
            RecoveryResult.Cancelled
        } catch (e: Exception) {
            RecoveryResult.UnknownError(e)
        }
    }

    private fun errorMessage(body: String?): String = errorDetail(jsonConverter, body)
}

// The server's "detail" of an error, else the body as it came.
fun errorDetail(jsonConverter: Gson, body: String?): String {
    if (body.isNullOrEmpty()) return ""
    return try {
        jsonConverter.fromJson(body, JsonObject::class.java)?.get("detail")?.asString ?: body
    } catch (e: Exception) {
        body
    }
}
