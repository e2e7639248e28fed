/*
 * Sends an old-password migration request on the network dispatcher and turns the HTTP outcome
 * into exactly one SrpMigrationResult. migrateToNewCrypto gets a keyed REST interface and returns
 * Success for a successful response. For 429 it reads the Retry-After header; for other error
 * codes it looks up a handler by status code, and the 400 handler parses the error body with Gson.
 * IOExceptions inside the request block become NetworkError, and other exceptions there become
 * ExceptionError.
 */
package com.server.auditor.ssh.client.app.repo

import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationBadRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext

class MigrateToNewCryptoWithPasswordRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {

    // Error status codes that map to a dedicated result
    private val handlers = SparseArray<(String) -> SrpMigrationResult>().apply {
        put(HttpURLConnection.HTTP_BAD_REQUEST) { handleBadRequest(it) }
        put(HttpURLConnection.HTTP_UNAUTHORIZED) { handleUnauthenticated(it) }
        put(HttpURLConnection.HTTP_FORBIDDEN) { handleForbidden(it) }
    }

    suspend fun migrateToNewCrypto(request: SrpMigrationOldPasswordRequest): SrpMigrationResult = withContext(networkDispatcher) {
        var result: SrpMigrationResult
        // A null interface ends the call with UnexpectedError before any request is sent.
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return@withContext SrpMigrationResult.UnexpectedError("Cannot initialize request")
        try {
            val response = sri.migrateToNewCrypto(request)
            val code = response.code()
            return@withContext when {
                response.isSuccessful -> SrpMigrationResult.Success
                else -> {
                    // 429 is checked before the handler table because it needs the Retry-After
                    // header, which the body-only handler lambdas never receive.
                    if (code == 429) {
                        val retryAfter = response.headers().get("Retry-After")
                        if (!retryAfter.isNullOrEmpty()) {
                            // Only whole-second values parse: "30" gives ThrottlingError(30),
                            // while any non-numeric header value gives ThrottlingError(0).
                            val waitSeconds: Int = retryAfter.toIntOrNull() ?: 0
                            SrpMigrationResult.ThrottlingError(seconds = waitSeconds)
                        } else {
                            SrpMigrationResult.UnexpectedError("Unexpected error code: $code")
                        }
                    } else {
                        // A missing error body becomes an empty string, so every handler receives
                        // a non-null argument.
                        val errorMessage = response.errorBody()?.string() ?: ""
                        // Only 400, 401 and 403 are registered, so a code such as 500 takes the
                        // UnexpectedError branch.
                        if (handlers.indexOfKey(code) >= 0) {
                            handlers[code]?.invoke(errorMessage) ?: SrpMigrationResult.UnexpectedError("Cannot initialize request")
                        } else {
                            SrpMigrationResult.UnexpectedError("Unexpected error code: ${response.code()}")
                        }
                    }
                }
            }
        } catch (ioe: IOException) {
            // This catch must stay before the generic Exception catch, or network failures would
            // be reported as ExceptionError.
            result = SrpMigrationResult.NetworkError
        } catch (e: Exception) {
            result = SrpMigrationResult.ExceptionError(t = e)
        }
        // Reached only from the catch blocks, because every path through the try returns directly.
        result
    }

    /**
     * Malformed JSON is turned into ExceptionError here instead of escaping to the outer generic
     * catch.
     */
    private fun handleBadRequest(errorMessage: String): SrpMigrationResult {
        return try {
            val badRequest = jsonConverter.fromJson(errorMessage, SrpMigrationBadRequest::class.java)
            SrpMigrationResult.BadRequest(badRequest)
        } catch (jse: JsonSyntaxException) {
            SrpMigrationResult.ExceptionError(jse)
        }
    }

    private fun handleForbidden(errorMassage: String): SrpMigrationResult {
        return SrpMigrationResult.Forbidden
    }

    private fun handleUnauthenticated(errorMassage: String): SrpMigrationResult {
        return SrpMigrationResult.Unauthorized
    }

    sealed class SrpMigrationResult {
        data class ThrottlingError(val seconds: Int) : SrpMigrationResult()
        data class BadRequest(val reason: SrpMigrationBadRequest) : SrpMigrationResult()
        object Unauthorized : SrpMigrationResult()
        object Forbidden : SrpMigrationResult()
        class ExceptionError(val t: Throwable) : SrpMigrationResult()
        class UnexpectedError(val details: String) : SrpMigrationResult()
        object NetworkError : SrpMigrationResult()
        object Success : SrpMigrationResult()
    }
}
