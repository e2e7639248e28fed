/*
 * Sets up account encryption from the master password inside a coroutine. It derives two secret
 * keys, then builds a password CryptoSystem from the hex-decoded password and the joined salts.
 * Next it either decrypts the stored personal key set or creates a new key pair. It then fetches
 * the bulk account, and handleTeam settles the team key before saving the derived keys.
 * helper.statusMessage is updated before each step, so every failure reports the last step reached
 * to errorCallback, and both callbacks run on Dispatchers.Main.
 */
package com.server.auditor.ssh.client.encryption

import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.CryptoSystem
import com.valmenex.terminal.utils.TerminalLog
import com.server.auditor.ssh.client.keystore.callbacks.KeyStoredListener
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import javax.crypto.SecretKey

/**
 * Used as a suspend lambda over a CoroutineScope; the scope argument itself is never read.
 */
internal class GenerateEncryptionSuspend(
    private val apiKey: ApiKey,
    private val helper: EncryptionHelper,
    private val masterPassword: ByteArray,
    private val errorCallback: EncryptionHelper.ErrorCallback,
    private val keyStoredListener: KeyStoredListener,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Salt for the password CryptoSystem: the plain salt followed by the HMAC salt
        val keys = EncryptionHelper.decodeBase64(apiKey.base64Salt) +
            EncryptionHelper.decodeBase64(apiKey.base64HMacSalt)
        helper.statusMessage = "Init legacy encryption"
        var system: CryptoSystem? = null
        // Every step runs inside runCatching, so any exception, including the explicit throws
        // below, ends in onFailure with the current statusMessage.
        runCatching {
            val (primaryKey, secondaryKey) = helper.deriveSecretKeys(apiKey, masterPassword)
            helper.statusMessage = "Init pw hash"
            val passwordHash = helper.hexToBytes(masterPassword)
            // The caller's array is the same object, so after this line the caller holds only
            // zeros; the derived keys and hash are taken before that.
            masterPassword.fill(0)
            system = Crypto.Systems.FromPassword(passwordHash, keys)
            passwordHash.fill(0)
            // A nonzero lastError means the password system failed; throwing routes to onFailure,
            // which reports the step as "Pw hash error N".
            if (system!!.lastError != 0) {
                helper.statusMessage = "Pw hash error ${system!!.lastError}"
                throw RuntimeException("Create master password CryptoSystem.")
            }
            val keyPairCreated: Boolean
            val personalKeySet = apiKey.personalKeySet
            // The stored set is used only when all three fields are non-empty; a set with any
            // empty field is treated as absent and a fresh pair is created.
            if (personalKeySet != null &&
                personalKeySet.encryptedPrivateKey.isNotEmpty() &&
                personalKeySet.publicKey.isNotEmpty() &&
                personalKeySet.encryptedPersonalKey.isNotEmpty()) {
                helper.statusMessage = "Parse existing key pair"
                keyPairCreated = helper.decryptPersonalKeys(system!!, personalKeySet)
            } else {
                helper.statusMessage = "Init new key pair"
                AnalyticsTracker.getInstance().trackKeyPairCreated()
                keyPairCreated = helper.createPersonalKeys(system!!)
            }
            helper.statusMessage = "Checking is in team"
            val bulkAccountResponse = helper.encryptionApiHelper.requestBulkAccount()

            handleTeam(bulkAccountResponse, system!!, keyPairCreated, primaryKey, secondaryKey)

        }.onFailure {
            Timber.d(it)
            TerminalLog.logException(it)
            // system is still null if the failure came before FromPassword, hence the safe call.
            system?.dispose()
            withContext(Dispatchers.Main) {
                errorCallback.onError("Error at the step ${helper.statusMessage}")
            }
        }
    }

    private suspend fun handleTeam(
        bulkAccountResponse: BulkAccountResponse,
        system: CryptoSystem,
        keyPairCreated: Boolean,
        primaryKey: SecretKey,
        secondaryKey: SecretKey
    ) {
        val team = bulkAccountResponse.team
        val isOwner = team?.isOwner ?: false
        helper.statusMessage = "Requesting team info"
        // With no team, keySuccessful starts true; with a team it starts false and only an owner
        // branch can set it.
        var keySuccessful = bulkAccountResponse.team == null
        // Only an owner whose key pair succeeded fetches the team key: a non-empty key is parsed,
        // a 404 means none exists so one is created for the username, and any other reply leaves
        // keySuccessful false.
        if (keyPairCreated && isOwner) {
            helper.statusMessage = "Requesting team encryption key"
            val result = helper.encryptionApiHelper.requestEncryptedEncryptionKey()
            if (result is SuccessResponse && result.data != null && result.data.encryptedKey.isNotEmpty()) {
                keySuccessful = helper.parseTeamKey(result.data)
            } else if (result is ErrorResponse && result.statusCode == 404) {
                keySuccessful = helper.createTeamKey(apiKey.username)
            } else {
                helper.statusMessage = "Team encryption key response code ${result.statusCode}"
            }
        } else if (keyPairCreated && bulkAccountResponse.team != null) {
            helper.pullTeamMemberKey()
        }
        // Disposed before the check so both the error and success paths release it.
        system.dispose()
        // Fails if the key pair step failed, or for an owner without a team key; the derived keys
        // are stored only past this check.
        if (!keyPairCreated || (isOwner && !keySuccessful)) {
            withContext(Dispatchers.Main){
                errorCallback.onError("Error at the step ${helper.statusMessage}")
            }
            return
        }
        helper.termiusKeyStorage.withPasswordKey(primaryKey)
        helper.termiusKeyStorage.withHmacKey(secondaryKey)
        withContext(Dispatchers.Main) {
            keyStoredListener.onKeyStored()
        }
    }
}
