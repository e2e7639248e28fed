/*
 * Manages key material for sync: it derives password-based keys, creates or recovers a personal
 * key pair and a team key through the sync API, stores them in the secure key store, and encrypts
 * or decrypts payloads with them. Long key-generation work is launched as suspend-function objects
 * on a private single-thread coroutine scope. The per-message encrypt and decrypt calls run
 * synchronously on the caller's thread. The helper steps share statusMessage, which each step
 * overwrites before it acts so that error callbacks can report where work stopped. Crypto.Init
 * must succeed in the constructor before any of this runs.
 */
package com.server.auditor.ssh.client.encryption

import android.util.Base64
import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.CryptoSystem
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.valmenex.termius.libtermius.crypto.Utils
import com.valmenex.terminal.utils.TerminalLog
import com.server.auditor.ssh.client.app.AppStorageHolder
import com.server.auditor.ssh.client.app.SecureKeyStore
import com.server.auditor.ssh.client.keystore.callbacks.KeyStoredListener
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.util.concurrent.Executors
import javax.crypto.SecretKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Dependencies default to the app-wide key store, a new SyncApiClient and a generator backed by
 * Utils. Passing others in replaces the storage, the network and the source of fresh keys that
 * every method uses.
 */
class EncryptionHelper(
    val termiusKeyStorage: SecureKeyStore = AppStorageHolder.getInstance(),
    internal val encryptionApiHelper: SyncApiClient = SyncApiClient(),
    private val encryptionKeyGen: EncryptionKeyGenerator = object : EncryptionKeyGenerator {
        override fun generateKeyPair(): KeyPair = Utils.generateKeyPair()

        override fun generateEncryptionKey(): ByteArray = Utils.generateEncryptionKey()
    }
) {

    // Receives a readable failure message from a launched key job; the shown error blocks build it
    // from statusMessage.
    fun interface ErrorCallback {
        fun onError(message: String)
    }

    // Android Base64 with DEFAULT flags: encoding wraps long output in lines and appends a
    // newline, and decoding accepts that form, so the two round-trip. Decoding malformed text
    // throws IllegalArgumentException.
    companion object Base64Helper {
        fun encodeBase64(buffer: ByteArray): String {
            return Base64.encodeToString(buffer, Base64.DEFAULT)
        }

        fun decodeBase64(message: String): ByteArray {
            return Base64.decode(message, Base64.DEFAULT)
        }
    }

    // A single thread backs the dispatcher, so launched key jobs run one after another in
    // submission order and do not overlap on statusMessage or the key store.
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    // SupervisorJob keeps one failed job from cancelling the scope, so later launches still run.
    private val job = SupervisorJob()
    private val scope = CoroutineScope(dispatcher + job)
    // Each step overwrites this before it acts, and error callbacks read it afterwards to name the
    // step that failed.
    internal var statusMessage = "General initialization."

    // Error code from the last team-key encrypt or decrypt, where 0 means success; only those two
    // methods set it.
    var lastError = 0
        private set

    // Construction throws IllegalStateException if the native crypto library cannot initialise, so
    // every live instance can rely on Crypto being ready.
    init {
        if (!Crypto.Init()) {
            throw IllegalStateException("Unable to init crypto system.")
        }
    }

    // True only for at least three bytes beginning 4, 1: for example, [4, 1, 0] passes, while [4,
    // 1] fails the size check.
    fun isPacketHeader(message: ByteArray): Boolean {
        return message.size > 2 && message[0] == 4.toByte() && message[1] == 1.toByte()
    }

    // Brings local key state in line with the server, using what is already stored; with no stored
    // API key nothing happens. Every exception is caught: a locked store re-enables sync and
    // anything else is only logged, so this method never throws.
    fun syncEncryptionKeys() {
        try {
            val keyPair = termiusKeyStorage.getApiKey()
            if (keyPair != null) {
                encryptionApiHelper.apiKey = keyPair
                val master = termiusKeyStorage.isTeamMember()
                val isMaster = termiusKeyStorage.isSynced()
                val encryptedData = termiusKeyStorage.getEncryptedData()
                val keyBytes = termiusKeyStorage.getKeyBytes()
                // If key bytes or encrypted data are missing, only an isTeamMember account gets
                // sync re-enabled, and no key work is attempted.
                if (keyBytes == null || encryptedData == null) {
                    if (master) {
                        termiusKeyStorage.withSyncEnabled(true)
                    }
                } else {
                    // An isSynced account with no stored salt fetches the team key. A non-empty
                    // body is decrypted through parseTeamKey, a 404 leads to createTeamKey under
                    // the username, and any other response is only logged.
                    if (isMaster) {
                        if (termiusKeyStorage.getSalt() == null) {
                            // No team key stored locally: fetch it from the server or create a new one.
                            val requestResponse = encryptionApiHelper.requestEncryptedEncryptionKey()
                            val body = (requestResponse as? SuccessResponse<EncryptedEncryptionKey>)?.data
                            if (body != null && body.encryptedKey.isNotEmpty()) {
                                if (!parseTeamKey(body)) {
                                    // This is thrown inside the try, so it ends in the generic
                                    // catch below and is logged rather than propagated.
                                    throw IllegalStateException("Couldn't decrypt the team encryption key.")
                                }
                            } else if (requestResponse is ErrorResponse && requestResponse.statusCode == 404) {
                                // The Boolean result of createTeamKey is ignored here.
                                createTeamKey(keyPair.username)
                            } else {
                                timber.log.Timber.e("Response code on get team encryption key: ${requestResponse.statusCode}")
                            }
                        }
                    } else if (master) {
                        // Only a team member that is not isSynced reaches this point; a null or
                        // empty salt triggers a pull, whose result is ignored.
                        val salt = termiusKeyStorage.getSalt()
                        if (salt == null || salt.isEmpty()) {
                            // Pull the team member encryption key from the server.
                            pullTeamMemberKey()
                        }
                    }
                }
            }
        } catch (ex: StorageLockedException) {
            // A locked store at any step turns sync back on instead of failing.
            termiusKeyStorage.withSyncEnabled(true)
        } catch (ex: Exception) {
            TerminalLog.logException(ex)
        }
    }

    // Sets the API key synchronously, then queues GenerateEncryptionSuspend on the single-thread
    // scope and returns at once. Results arrive only through the callbacks.
    fun generateEncryption(
        apiKey: ApiKey,
        encodedPassword: ByteArray,
        callback: KeyStoredListener,
        failCallback: ErrorCallback
    ) {
        encryptionApiHelper.apiKey = apiKey
        scope.launch(
            block = GenerateEncryptionSuspend(
                apiKey,
                this,
                encodedPassword,
                failCallback,
                callback
            )
        )
    }

    fun loadEncryptionKey(
        apiKey: ApiKey,
        encodedPassword: ByteArray,
        callback: KeyStoredListener,
        failCallback: ErrorCallback
    ) {
        encryptionApiHelper.apiKey = apiKey
        // The callback order differs from generateEncryption: ReGenerateEncryptionSuspend takes
        // the success callback before the failure one.
        scope.launch(
            block = ReGenerateEncryptionSuspend(
                apiKey,
                this,
                encodedPassword,
                callback,
                failCallback
            )
        )
    }

    // Builds a fresh member system from getPublicKey, getChecksum and getEncryptedMaster on every
    // call. It returns null when the error code is non-zero or no ciphertext came back, and leaves
    // the code in lastError for the caller.
    fun encryptWithTeamKey(message: ByteArray): ByteArray? {
        val system = Crypto.Systems.ForMember(
            KeyPair(
                termiusKeyStorage.getPublicKey(),
                termiusKeyStorage.getChecksum()
            ),
            termiusKeyStorage.getEncryptedMaster()
        )
        val result = system.encrypt(message)
        lastError = system.lastErrorAndDispose
        return if (lastError != 0 || result == null) {
            null
        } else {
            result
        }
    }

    // Mirrors encryptWithTeamKey for decryption, with the same null and lastError rules.
    fun decryptWithTeamKey(cipher: ByteArray): ByteArray? {
        val system = Crypto.Systems.ForMember(
            KeyPair(
                termiusKeyStorage.getPublicKey(),
                termiusKeyStorage.getChecksum()
            ),
            termiusKeyStorage.getEncryptedMaster()
        )
        val result = system.decrypt(cipher)
        lastError = system.lastErrorAndDispose
        return if (lastError != 0 || result == null) {
            null
        } else {
            result
        }
    }

    // Reads getIv as the public key, getChecksum as the private key and getRawKey as the
    // encryption key. If any of them is null, each missing one is logged and null is returned.
    fun encryptForMember(message: ByteArray): ByteArray? {
        val publicKey = termiusKeyStorage.getIv()
        val privateKey = termiusKeyStorage.getChecksum()
        val encryptionKey = termiusKeyStorage.getRawKey()

        if (publicKey == null || privateKey == null || encryptionKey == null) {
            if (publicKey == null) {
                timber.log.Timber.e("Encryption: Personal public key is empty")
            }
            if (privateKey == null) {
                timber.log.Timber.e("Encryption: Personal private key is empty")
            }
            if (encryptionKey == null) {
                timber.log.Timber.e("Encryption: Personal encryption key is empty")
            }
            return null
        } else {
            val system = Crypto.Systems.ForMember(KeyPair(publicKey, privateKey), encryptionKey)
            // The init error is checked before encrypting, so a system that failed to build is
            // disposed and never used.
            if (system.lastError != 0) {
                timber.log.Timber.e("Encryption: Personal crypto system init error ${system.lastError}")
                system.dispose()
                return null
            }
            val result = system.encrypt(message)
            // Unlike encryptWithTeamKey, an encrypt error is only logged here, and whatever
            // encrypt returned is handed back unchanged.
            if (system.lastErrorAndDispose != 0) {
                timber.log.Timber.e("Encryption: Personal crypto system encrypt error ${system.lastError}")
            }
            return result
        }
    }

    // Uses the same key lookup, logging and error handling as encryptForMember, applied to
    // decryption.
    fun decryptForMember(cipher: ByteArray): ByteArray? {
        val publicKey = termiusKeyStorage.getIv()
        val privateKey = termiusKeyStorage.getChecksum()
        val encryptionKey = termiusKeyStorage.getRawKey()

        if (publicKey == null || privateKey == null || encryptionKey == null) {
            if (publicKey == null) {
                timber.log.Timber.e("Decryption: Personal public key is empty")
            }
            if (privateKey == null) {
                timber.log.Timber.e("Decryption: Personal private key is empty")
            }
            if (encryptionKey == null) {
                timber.log.Timber.e("Decryption: Personal encryption key is empty")
            }
            return null
        } else {
            val system = Crypto.Systems.ForMember(KeyPair(publicKey, privateKey), encryptionKey)
            if (system.lastError != 0) {
                timber.log.Timber.e("Decryption: Personal crypto system init error ${system.lastError}")
                system.dispose()
                return null
            }

            val result = system.decrypt(cipher)
            if (system.lastErrorAndDispose != 0) {
                timber.log.Timber.e("Decryption: Personal crypto system decrypt error ${system.lastError}")
            }

            return result
        }
    }

    // Converts ASCII hex to bytes, two characters at a time: '4','f' gives (4 shl 4) + 15 = 79
    // (0x4F). The input length must be even, because data[i + 1] is read for every even i; an odd
    // length throws ArrayIndexOutOfBoundsException. Character.digit returns -1 for a non-hex
    // character, and that value is folded into the byte without any error.
    internal fun hexToBytes(data: ByteArray): ByteArray {
        val len = data.size

        val out = ByteArray(len / 2)

        var i = 0
        while (i < len) {
            out[i / 2] =
                ((Character.digit(data[i].toChar(), 16) shl 4) + Character.digit(data[i + 1].toChar(), 16)).toByte()
            i += 2
        }

        return out
    }

    // Derives both keys from the same password but with different salts from the ApiKey; the first
    // element is the AES key and the second is the HMAC key.
    internal fun deriveSecretKeys(key: ApiKey, password: ByteArray): Pair<SecretKey, SecretKey> {
        val derivation = SecretKeyDeriver()

        val aes256Key = derivation.deriveAesKey(password, key.base64Salt)
        val hmacSha256Key = derivation.deriveHmacKey(password, key.base64HMacSalt)
        return Pair(aes256Key, hmacSha256Key)
    }

    // Makes a fresh key pair and encryption key on each call; the caller keeps ownership of
    // system, which encrypts the private key.
    internal fun createPersonalKeys(system: CryptoSystem): Boolean {
        val keyPair = encryptionKeyGen.generateKeyPair()
        val generatedEncryptionKey = encryptionKeyGen.generateEncryptionKey()
        return encryptAndPostPersonalKeys(
            system = system,
            generatedKey = generatedEncryptionKey,
            pair = keyPair
        )
    }

    // The steps run in order and stop at the first failure. The generated key is encrypted with
    // the new pair itself, the private key with the caller's system, and then all three values go
    // to the server as Base64. Local storage is written only after the server accepts the set.
    private fun encryptAndPostPersonalKeys(
        system: CryptoSystem,
        generatedKey: ByteArray,
        pair: KeyPair
    ): Boolean {
        statusMessage = "Encrypt personal encryption key."
        val personalSystem = Crypto.Systems.FromKeyPair(pair)
        val encryptedKey = personalSystem.encrypt(generatedKey)
        val error = personalSystem.lastErrorAndDispose
        if (error != 0 || encryptedKey == null) {
            statusMessage = "Personal key encrypt error $error"
            timber.log.Timber.e(statusMessage)
            return false
        }

        statusMessage = "Encrypt personal private key."
        val secretPrivateKey = system.encrypt(pair.privateKey)
        // Only lastError is read, because system belongs to the caller and may be used again.
        val encryptPrivateKeyError = system.lastError

        if (encryptPrivateKeyError != 0 || secretPrivateKey == null) {
            statusMessage = "Private key encrypt error $encryptPrivateKeyError"
            timber.log.Timber.e(statusMessage)
            return false
        }

        statusMessage = "Post personal key set."
        val keySet = EncryptedPersonalKeySet(
            publicKey = Base64Helper.encodeBase64(pair.publicKey),
            encryptedPersonalKey = Base64Helper.encodeBase64(encryptedKey),
            encryptedPrivateKey = Base64Helper.encodeBase64(secretPrivateKey)
        )
        return when (val response = encryptionApiHelper.postPersonalKeySet(keySet)) {
            is ErrorResponse -> {
                // On a 400, the existing set is fetched from the server and decrypted with system
                // instead, and the keys generated here are dropped.
                if (response.statusCode == 400) {
                    val data = encryptionApiHelper.requestPersonalKeySet()
                    if (data is SuccessResponse) {
                        data.data?.let { decryptPersonalKeys(system, it) } ?: false
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
            is SuccessResponse -> {
                // Stores the encrypted personal key with withIv, the private key with
                // withCipherText and the public key with withChecksum.
                termiusKeyStorage.withIv(encryptedKey)
                termiusKeyStorage.withCipherText(pair.privateKey)
                termiusKeyStorage.withChecksum(pair.publicKey)
                true
            }
        }
    }

    // Needs the personal keys from getIv and getChecksum, and returns false before calling the
    // server if either is null.
    internal fun createTeamKey(email: String): Boolean {
        statusMessage = "Init new team encryption key."
        val teamEncryptionKey = encryptionKeyGen.generateEncryptionKey()
        val publicKey = termiusKeyStorage.getIv()
        val privateKey = termiusKeyStorage.getChecksum()
        if (publicKey == null || privateKey == null) {
            return false
        }

        val personalSystem = Crypto.Systems.FromKeyPair(KeyPair(publicKey, privateKey))
        val encryptedTeamKey = personalSystem.encrypt(teamEncryptionKey)
        val error = personalSystem.lastErrorAndDispose

        if (error != 0 || encryptedTeamKey == null) {
            statusMessage = "Team key encrypt error $error."
            return false
        }

        val b64TeamKey = Base64Helper.encodeBase64(encryptedTeamKey)

        statusMessage = "Posting new team encryption key."

        return when (val newKeyResponse =
            encryptionApiHelper.postEncryptedEncryptionKey(NewEncryptedEncryptionKey(email, b64TeamKey))) {
            is ErrorResponse -> {
                // Any error on the post, whatever its status, falls back to fetching the server's
                // team key and parsing it. The result then reflects that key, not the one just
                // generated.
                val teamResponse = encryptionApiHelper.requestEncryptedEncryptionKey()
                if (teamResponse is SuccessResponse) {
                    teamResponse.data?.let { parseTeamKey(it) } ?: false
                } else {
                    false
                }
            }
            is SuccessResponse -> {
                AnalyticsTracker.getInstance().reportTeamKeyCreated()
                // Stores the team key in its encrypted form, together with the public key it was
                // encrypted for.
                termiusKeyStorage.withSalt(encryptedTeamKey)
                termiusKeyStorage.withMac(publicKey)
                true
            }
        }
    }

    // Decodes the private key and accepts only ciphertext of version 4; any other version fails
    // without attempting decryption.
    internal fun decryptPersonalKeys(system: CryptoSystem, body: EncryptedPersonalKeySet): Boolean {
        statusMessage = "Decrypting personal private key."
        val privateKey = Base64Helper.decodeBase64(body.encryptedPrivateKey)
        val isPacketHeader =
            Utils.getVersionFromCiphertext(privateKey) == 4
        if (isPacketHeader) {
            val encryptedPrivateKey = system.decrypt(privateKey)
            // The caller's system is only read through lastError and is not disposed here.
            val error = system.lastError

            if (error != 0) {
                statusMessage = "Private key decrypt error ${system.lastError}"
                return false
            }

            statusMessage = "Decrypting personal encryption key."
            val pair = KeyPair(
                Base64Helper.decodeBase64(body.publicKey),
                encryptedPrivateKey
            )
            val personalSystem = Crypto.Systems.FromKeyPair(pair)

            val key = Base64Helper.decodeBase64(body.encryptedPersonalKey)
            // The personal key is decrypted only to prove that the recovered private key works;
            // the stored value stays the encrypted bytes.
            val teamKey = personalSystem.decrypt(key)
            val teamKeyError = personalSystem.lastErrorAndDispose

            if (teamKeyError != 0 || teamKey == null) {
                statusMessage = "Encryption key decrypt error $teamKeyError"
                return false
            } else {
                termiusKeyStorage.withIv(key)
                termiusKeyStorage.withChecksum(pair.publicKey)
                termiusKeyStorage.withCipherText(pair.privateKey)
                return true
            }
        } else {
            statusMessage = "Personal private key version != 4."
            timber.log.Timber.e("Personal private key version != 4.")
            return false
        }
    }

    // Returns false for any error response, a null or empty key, or a version other than 4; a 404
    // also sets its own status message.
    internal fun pullTeamMemberKey(): Boolean {
        statusMessage = "Pulling team member encryption key."
        return when (val response = encryptionApiHelper.requestEncryptedEncryptionKey()) {
            is ErrorResponse -> {
                if (response.statusCode == 404) {
                    statusMessage = "Team member key is not exist."
                }
                false
            }
            is SuccessResponse -> {
                val key = response.data
                if (key != null && key.encryptedKey.isNotEmpty()) {
                    val privateKey = termiusKeyStorage.getChecksum()
                    val encryptionParts = Base64Helper.decodeBase64(key.encryptedKey)
                    if (Utils.getVersionFromCiphertext(encryptionParts) == 4) {
                        val masterKey = Base64Helper.decodeBase64(key.encryptedWith.publicKey)
                        // The member system is built only to check that these keys are accepted:
                        // its error code is read, and it is never used to decrypt.
                        val system = Crypto.Systems.ForMember(
                            masterKey,
                            privateKey,
                            encryptionParts
                        )
                        val error = system.lastErrorAndDispose

                        if (error != 0) {
                            statusMessage = "Team member decryption error $error"
                            return false
                        }

                        AnalyticsTracker.getInstance().reportTeamMemberKeyReceived()

                        // Stores the encrypted key parts and the owner's public key exactly as the
                        // server sent them.
                        termiusKeyStorage.withSalt(encryptionParts)
                        termiusKeyStorage.withMac(masterKey)

                        return true
                    } else {
                        return false
                    }
                } else false
            }
        }
    }

    // Checks the server's team key by decrypting it with the stored personal key pair. On success,
    // the still-encrypted key goes to withSalt and the public key to withMac.
    internal fun parseTeamKey(key: EncryptedEncryptionKey): Boolean {
        statusMessage = "Parse existing team encryption key."
        val publicKey = termiusKeyStorage.getIv()
        val privateKey = termiusKeyStorage.getChecksum()
        if (publicKey == null || privateKey == null) {
            return false
        }

        val teamKey = Base64Helper.decodeBase64(key.encryptedKey)
        val personalSystem = Crypto.Systems.FromKeyPair(KeyPair(publicKey, privateKey))
        val encryptedTeamKey = personalSystem.decrypt(teamKey)
        val error = personalSystem.lastError

        return if (error != 0 || encryptedTeamKey == null) {
            statusMessage = "Team key decrypt error $error"
            false
        } else {
            personalSystem.dispose()
            termiusKeyStorage.withSalt(teamKey)
            termiusKeyStorage.withMac(publicKey)

            true
        }
    }

}
