/*
 * Fetches the SRP salt and its identifier from the keyed sync REST interface and turns every
 * outcome into one SrpSaltResult. Only the HTTP call runs on networkDispatcher. Error-body parsing
 * and Base64 decoding run in the caller's context, inside the same try block, so their exceptions
 * are mapped too. requestSrpSaltBlocking wraps the suspend call for callers that cannot suspend.
 */
package com.server.auditor.ssh.client.app.repo

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltBadRequestError
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

class SrpSaltRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class SrpSaltResult {
        class BadRequest(val details: String): SrpSaltResult()
        class Salt(val salt: ByteArray, val identifier: String): SrpSaltResult()
        class ThrowableError(val throwable: Throwable): SrpSaltResult()
        class IoError(private val exception: IOException): SrpSaltResult()
    }

    /**
     * A body that is not valid JSON makes fromJson throw JsonParseException, which requestSrpSalt
     * turns into ThrowableError.
     */
    private fun Response<SrpSaltResponse>.toErrorResult(): SrpSaltResult.BadRequest {
        val rawErrorMessage = errorBody()?.string() ?: ""
        val error = jsonConverter.fromJson(rawErrorMessage, SrpSaltBadRequestError::class.java)
        return SrpSaltResult.BadRequest(error.detail)
    }

    private fun SrpSaltResponse.toSaltResult(): SrpSaltResult.Salt {
        // Malformed Base64 throws IllegalArgumentException, which the general Exception catch
        // reports as ThrowableError.
        val salt = Base64.decode(this.salt, Base64.DEFAULT)
        return SrpSaltResult.Salt(salt,this.identifier)
    }

    suspend fun requestSrpSalt(): SrpSaltResult {
        val srpInterface = restApiClientFactory.getKeyedSyncRestInterface()
                ?: return SrpSaltResult.BadRequest("Cannot initialize request")
        return try {
            val request = withContext(networkDispatcher) {
                srpInterface.requestSrpSalt()
            }
            if (request.isSuccessful) {
                // A successful response with a null body maps to BadRequest, not Salt.
                request.body()?.toSaltResult()
                        ?: SrpSaltResult.BadRequest("Unexpected response")
            } else {
                request.toErrorResult()
            }
        }
        catch (e: JsonParseException) {
            SrpSaltResult.ThrowableError(e)
        }
        catch (e: IOException) {
            SrpSaltResult.IoError(e)
        }
        catch (t: Exception) {
            SrpSaltResult.ThrowableError(t)
        }
    }

    /** Blocks the calling thread until the salt request completes */
    fun requestSrpSaltBlocking() = runBlocking {
        return@runBlocking requestSrpSalt()
    }
}
