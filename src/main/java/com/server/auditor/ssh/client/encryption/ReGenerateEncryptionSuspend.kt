/*
 * Rebuilds encryption state from the master password, using the same password CryptoSystem as
 * initial setup. It gets a key pair by decrypting the stored personal key set, falling back to
 * creating a new pair, and finally to whatever keys storage already held. The private key is then
 * encrypted with the password system and saved as base64. After that the derived keys are stored
 * and keyStoredListener is told. statusMessage tracks each step, so errorCallback names where a
 * failure happened.
 */
package com.server.auditor.ssh.client.encryption

import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.CryptoSystem
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.valmenex.terminal.utils.TerminalLog
import com.server.auditor.ssh.client.keystore.callbacks.KeyStoredListener
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class ReGenerateEncryptionSuspend(
    private val apiKey: ApiKey,
    private val helper: EncryptionHelper,
    private val masterPassword: ByteArray,
    private val keyStoredListener: KeyStoredListener,
    private val errorCallback: EncryptionHelper.ErrorCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Salt for the password CryptoSystem: the plain salt followed by the HMAC salt
        val keys = EncryptionHelper.decodeBase64(apiKey.base64Salt) +
            EncryptionHelper.decodeBase64(apiKey.base64HMacSalt)
        helper.statusMessage = "Init legacy encryption"
        var system: CryptoSystem? = null
        runCatching {
            val (primaryKey, secondaryKey) = helper.deriveSecretKeys(apiKey, masterPassword)
            helper.statusMessage = "Init pw hash"
            system = Crypto.Systems.FromPassword(helper.hexToBytes(masterPassword), keys)
            if (system!!.lastError != 0) {
                helper.statusMessage = "Pw hash error ${system!!.lastError}"
                throw RuntimeException("Create master password CryptoSystem.")
            }
            // getIv and getChecksum are read here as the public and private key; these earlier
            // values are the fallback if neither decrypting nor creating succeeds.
            var publicKey: ByteArray? = helper.termiusKeyStorage.getIv()
            var privateKey: ByteArray? = helper.termiusKeyStorage.getChecksum()
            var keyPairCreated = false
            if (apiKey.personalKeySet != null) {
                keyPairCreated = helper.decryptPersonalKeys(system!!, apiKey.personalKeySet!!)
                // Storage is read again so the keys match what is stored after the decrypt.
                if (keyPairCreated) {
                    publicKey = helper.termiusKeyStorage.getIv()
                    privateKey = helper.termiusKeyStorage.getChecksum()
                }
            }
            helper.statusMessage = "Init new key pair"
            if (!keyPairCreated) {
                keyPairCreated = helper.createPersonalKeys(system!!)
                // Throws only when creation failed and storage held no earlier pair; with an
                // earlier pair the run continues using it.
                if (!keyPairCreated && (publicKey == null || privateKey == null)) {
                    throw RuntimeException("Create personal key pair.")
                }
                if (keyPairCreated) {
                    publicKey = helper.termiusKeyStorage.getIv()
                    privateKey = helper.termiusKeyStorage.getChecksum()
                }
            }
            helper.statusMessage = "Encrypt private key"
            // If either key is still null, no encrypted private key is written, yet the derived
            // keys are still stored and the listener still fires.
            if (publicKey != null && privateKey != null) {
                // The KeyPair is built only to take its privateKey, which is encrypted under the
                // master-password system.
                val encryptedPrivateKey = system!!.encrypt(KeyPair(publicKey, privateKey).privateKey)
                helper.termiusKeyStorage.setEncryptedPrivateKey(EncryptionHelper.encodeBase64(encryptedPrivateKey))
            }
            system!!.dispose()
            helper.termiusKeyStorage.withPasswordKey(primaryKey)
            helper.termiusKeyStorage.withHmacKey(secondaryKey)
            keyStoredListener.onKeyStored()

        }.onFailure {
            Timber.d(it)
            TerminalLog.logException(it)
            // Safe call because system is null when the failure came before FromPassword.
            system?.dispose()
            errorCallback.onError("Error at the step ${helper.statusMessage}")
        }
    }
}
