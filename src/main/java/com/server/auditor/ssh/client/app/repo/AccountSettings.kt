/*
 * Both public calls share one request for the SRP salt through the keyed REST interface, run on
 * networkDispatcher. A null interface means no keyed client could be made. saltState folds the
 * outcome into four states for callers that only need to know whether a salt exists. getSrpSalt
 * returns the decoded salt with the identifier, or a message taken from the server's error body.
 */
package com.server.auditor.ssh.client.app.repo

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltBadRequestError
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response

/** The signed-in account's SRP salt and identifier, as the server keeps them (password change, crypto migration). */
class AccountSettings(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class SaltState {
        class Known(val identifier: String, val salt: ByteArray) : SaltState()
        /** The server keeps no salt for the account. */
        object Empty : SaltState()
        /** No answer could be had. */
        object Missing : SaltState()
        /** The account's API key was refused. */
        object Denied : SaltState()
    }

    sealed class SrpSaltResult {
        class Success(val salt: ByteArray, val username: String) : SrpSaltResult()
        class Failure(val message: String) : SrpSaltResult()
        class ThrowableFailure(val throwable: Throwable) : SrpSaltResult()
        object Throttled : SrpSaltResult()
    }

    suspend fun saltState(): SaltState {
        val response = try {
            // Without a keyed interface, the account counts as Denied, not Missing. Any exception
            // from the request yields Missing.
            request() ?: return SaltState.Denied
        } catch (e: Exception) {
            return SaltState.Missing
        }
        return when {
            response.isSuccessful -> {
                val body = response.body()
                // An empty salt string is treated like a 404 and gives Empty.
                if (body == null || body.salt.isEmpty()) SaltState.Empty
                else SaltState.Known(body.identifier, Base64.decode(body.salt, Base64.DEFAULT))
            }
            response.code() == 401 || response.code() == 403 -> SaltState.Denied
            response.code() == 404 -> SaltState.Empty
            else -> SaltState.Missing
        }
    }

    suspend fun getSrpSalt(): SrpSaltResult {
        return try {
            // Unlike saltState, success here needs a body. A 2xx reply without one reads an empty
            // error body, Gson turns that into null, and the result is Failure("Unexpected
            // response").
            val response = request() ?: return SrpSaltResult.Failure("Cannot initialize request")
            val body = response.body()
            when {
                response.isSuccessful && body != null ->
                    SrpSaltResult.Success(Base64.decode(body.salt, Base64.DEFAULT), body.identifier)
                response.code() == 429 -> SrpSaltResult.Throttled
                else -> {
                    val raw = response.errorBody()?.string() ?: ""
                    val error = jsonConverter.fromJson(raw, SrpSaltBadRequestError::class.java)
                    SrpSaltResult.Failure(error?.detail ?: "Unexpected response")
                }
            }
        } catch (e: JsonParseException) {
            // A malformed error body ends here as ThrowableFailure rather than as Failure with a
            // message.
            SrpSaltResult.ThrowableFailure(e)
        } catch (t: Exception) {
            SrpSaltResult.ThrowableFailure(t)
        }
    }

    private suspend fun request(): Response<SrpSaltResponse>? {
        val srpInterface = restApiClientFactory.getKeyedSyncRestInterface() ?: return null
        return withContext(networkDispatcher) {
            srpInterface.requestSrpSalt()
        }
    }
}
