/*
 * Stores a public key on the server and turns the outcome into a StoreResult. storePublicKey
 * builds the request body, sends it on the network dispatcher, and converts any non-success
 * response with toStoreResult. For HTTP 400, toStoreResult reads the per-field error lists from
 * the JSON error body. Thrown exceptions are also mapped to results rather than passed to the
 * caller, and storePublicKeyBlocking offers the same call for code that is not in a coroutine.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class TeamPublicKeyRepository(private val restApiClientFactory: SyncRestInterfaceFactory,
                              private val networkDispatcher: CoroutineDispatcher) {

    /**
     * Every outcome of a store attempt is one of these cases, so callers branch on the type
     * instead of catching exceptions.
     */
    sealed class StoreResult {
        object Success : StoreResult()
        object Forbidden : StoreResult()
        object Unauthorized : StoreResult()
        object NetworkError : StoreResult()
        /**
         * A field stays null when the 400 body has no entry for it or its list is empty.
         */
        data class BadRequestError(val publicKey: String? = null, val team: String? = null, val device: String? = null) : StoreResult()
        object UnknownError : StoreResult()
    }

    suspend fun storePublicKey(publicKey: String): StoreResult {
        // Without a keyed interface no request is sent and the result is UnknownError.
        val sri = restApiClientFactory.getKeyedSyncRestInterfaceWithoutNulls() ?:
            return StoreResult.UnknownError
        return try {
            val requestData = StorePublicKeyRequestBody(publicKey)
            val response = withContext(networkDispatcher) {
                sri.storePublicKey(requestData)
            }
            if (response.isSuccessful) {
                StoreResult.Success
            } else {
                response.toStoreResult()
            }
        } catch (jsonException: JSONException) {
            StoreResult.UnknownError
        } catch (networkException: IOException) {
            StoreResult.NetworkError
        } catch (exception: Exception) {
            StoreResult.UnknownError
        }
    }

    private fun Response<Void>.toStoreResult(): StoreResult {
        return when (this.code()) {
            HttpURLConnection.HTTP_BAD_REQUEST -> {
                // Only the first error message of each field is kept
                val jsonString = this.errorBody()?.string() ?: ""
                // An absent or non-JSON body makes JSONObject throw JSONException, which
                // storePublicKey maps to UnknownError.
                val responseJson = JSONObject(jsonString)
                var publicKeyError: String? = null
                if (responseJson.has("public_key")) {
                    // getJSONArray throws JSONException if the field is present but not an array,
                    // so the whole result becomes UnknownError.
                    val errors: JSONArray = responseJson.getJSONArray("public_key")
                    if (errors.length() > 0) {
                        publicKeyError = errors.getString(0)
                    }
                }
                var teamError: String? = null
                if (responseJson.has("team")) {
                    val errors: JSONArray = responseJson.getJSONArray("team")
                    if (errors.length() > 0) {
                        teamError = errors.getString(0)
                    }
                }
                var deviceError: String? = null
                if (responseJson.has("device")) {
                    val errors: JSONArray = responseJson.getJSONArray("device")
                    if (errors.length() > 0) {
                        deviceError = errors.getString(0)
                    }
                }
                StoreResult.BadRequestError(publicKeyError, teamError, deviceError)
            }
            HttpURLConnection.HTTP_UNAUTHORIZED -> StoreResult.Unauthorized
            HttpURLConnection.HTTP_FORBIDDEN -> StoreResult.Forbidden
            else -> StoreResult.UnknownError
        }
    }

    /**
     * runBlocking holds the calling thread until the network call and mapping finish.
     */
    fun storePublicKeyBlocking(publicKey: String): StoreResult {
        return runBlocking {
            storePublicKey(publicKey)
        }
    }
}
