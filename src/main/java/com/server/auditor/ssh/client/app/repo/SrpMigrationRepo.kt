/*
 * Sends one migration request through the keyed REST interface on the network dispatcher and maps
 * the HTTP status to a result: 2xx success, a parsed 400 body, 401 or 403 as a rejected password,
 * 409, 429 with a wait, and anything else as an error.
 */
package com.server.auditor.ssh.client.app.repo

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationBadRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Moves the signed-in account to SRP sign-in with a verifier of its password (the crypto migration). */
class SrpMigrationRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class SrpMigrationResult {
        object Success : SrpMigrationResult()
        class Failed(val reason: SrpMigrationBadRequest) : SrpMigrationResult()
        /** The account is on the new crypto already. */
        object NewCryptoDetected : SrpMigrationResult()
        object PasswordRejected : SrpMigrationResult()
        class Throttled(val seconds: Int) : SrpMigrationResult()
        class Error(val throwable: Throwable?) : SrpMigrationResult()
    }

    suspend fun migrateToNewCrypto(request: SrpMigrationOldPasswordRequest): SrpMigrationResult {
        // No keyed interface means nothing is sent and the result is Error with no cause.
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return SrpMigrationResult.Error(null)
        return try {
            val response = withContext(networkDispatcher) { sri.migrateToNewCrypto(request) }
            when (response.code()) {
                in 200..299 -> SrpMigrationResult.Success
                400 -> {
                    // A missing body is parsed as an empty string, for which Gson returns null and
                    // so Error(null); a malformed body throws and ends in the catch.
                    val reason = jsonConverter.fromJson(response.errorBody()?.string() ?: "", SrpMigrationBadRequest::class.java)
                    if (reason != null) SrpMigrationResult.Failed(reason) else SrpMigrationResult.Error(null)
                }
                401, 403 -> SrpMigrationResult.PasswordRejected
                409 -> SrpMigrationResult.NewCryptoDetected
                // Retry-After is taken as whole seconds: "120" gives Throttled(120), while a
                // missing header or one in HTTP-date form gives 0.
                429 -> SrpMigrationResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                else -> SrpMigrationResult.Error(null)
            }
        } catch (e: Exception) {
            SrpMigrationResult.Error(e)
        }
    }
}
