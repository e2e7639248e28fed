/*
 * Moves the team name and team owner strings out of the main preferences into a secure byte store,
 * then deletes the plain entries. StorageFactory builds that store: it reads or records an API
 * level in the encryption preferences, and from that level and from whether a KeyStore was given
 * it picks plain Base64 storage, RSA keystore encryption or AES-GCM keystore encryption. Each
 * backend writes Base64 text into the encryption preferences under the given key. Each one returns
 * the caller's default for a missing, empty or unreadable entry. The keystore backends need init
 * to run before putBytes or getBytes, because init fills their lateinit key entry.
 */
package com.server.auditor.ssh.client.encryption2

import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.keystore.storage.KeyStorageException
import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.security.auth.x500.X500Principal

class TeamInfoMigration : Migration {

    /**
     * Old values are read from mainKeyValueRepository and the protected copies go to
     * encryptionKeyValueRepository, under lowercase keys that differ from the old uppercase ones.
     */
    override fun migrate(
        keyStore: KeyStore?,
        encryptionKeyValueRepository: AppSharedPreferences,
        mainKeyValueRepository: AppSharedPreferences
    ) {
        val editor = mainKeyValueRepository.edit()
        val secureStorage =
            StorageFactory().createStorage(keyStore, encryptionKeyValueRepository, Build.VERSION.SDK_INT)
        val teamNamed = mainKeyValueRepository.getString("TEAM_INFO_NAME", "")
        // Null or empty values are skipped, so nothing is written and the old key stays. The bytes
        // come from Kotlin's default UTF-8 encoding of the string.
        if (!teamNamed.isNullOrEmpty()) {
            val bytes = teamNamed.toByteArray()
            secureStorage.putBytes("team_info_name", bytes)
            // The removal is only staged on the editor; if putBytes throws, apply below is never
            // reached and the plain values survive for a later run.
            editor.remove("TEAM_INFO_NAME")
        }

        val teamOwner = mainKeyValueRepository.getString("TEAM_INFO_OWNER", "")
        if (!teamOwner.isNullOrEmpty()) {
            val bytes = teamOwner.toByteArray()
            secureStorage.putBytes("team_info_owner", bytes)
            editor.remove("TEAM_INFO_OWNER")
        }
        // A single apply commits both removals together, after both secure writes have run.
        editor.apply()
    }

    /**
     * Fallback store without encryption: values are kept as NO_WRAP Base64, which is a reversible
     * encoding of the bytes themselves.
     */
    private class PlainStorage(
        private val repository: AppSharedPreferences
    ) : SecureStorage() {

        override fun getRepository(): AppSharedPreferences = repository

        /**
         * Nothing to prepare, so the factory's init call on this store has no key setup to fail.
         */
        override fun init() {
        }

        override fun putBytes(key: String, value: ByteArray) {
            repository.edit().putString(key, value.encodeBase64()).apply()
        }

        /**
         * A missing key, an empty string or text that fails Base64 decoding all yield defValue.
         */
        override fun getBytes(key: String, defValue: ByteArray): ByteArray {
            return repository.getString(key, "")
                ?.takeIf { it.isNotEmpty() }
                ?.let { runCatching { it.decodeBase64() }.getOrDefault(defValue) }
                ?: defValue
        }

        override fun remove(key: String) {
            repository.edit().remove(key).apply()
        }

        private fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)

        private fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
    }

    private class StorageFactory {

        // The API level stored on first use decides which storage backs the data.
        private val sdkVersionKey = "encrypted_storage_api_int"

        fun createStorage(
            keyStore: KeyStore?,
            keyValueRepository: AppSharedPreferences,
            fallbackApiInt: Int
        ): SecureStorage {
            @Suppress("SwallowedException")
            return try {
                // The first call pins the current API level, and later calls reuse the pinned
                // value even after an OS upgrade, so data keeps going through the backend that
                // wrote it. Example: a level pinned at 22 on a device now at 26 still gives RSA
                // storage.
                val sdkVersionInt = if (!keyValueRepository.contains(sdkVersionKey)) {
                    keyValueRepository.edit().putInt(sdkVersionKey, fallbackApiInt).apply()
                    fallbackApiInt
                } else {
                    keyValueRepository.getInt(sdkVersionKey, fallbackApiInt)
                }
                // A pinned level above the running one is only logged, not corrected; the when
                // below still chooses by the pinned value.
                if (sdkVersionInt > fallbackApiInt) {
                    ErrorReporter.logException(
                        KeyStorageException(
                            "Actual sdk version is lower than currently uses " +
                                    "$sdkVersionInt/$fallbackApiInt."
                        )
                    )
                }

                when {
                    // 0 is the marker the catch block writes, so after one failure every later
                    // call returns plain storage.
                    sdkVersionInt == 0 || keyStore == null -> {
                        PlainStorage(repository = keyValueRepository).also { it.init() }
                    }

                    // Pinned levels below M select RSA, and M and above select AES-GCM. Each
                    // backend's init runs inside the try, so key generation errors land in the
                    // catch.
                    sdkVersionInt < Build.VERSION_CODES.M ->
                        RsaSecretStorage(keyStore, keyValueRepository).also { it.init() }

                    else ->
                        AesGcmSecretStorage(keyStore, keyValueRepository).also { it.init() }
                }
            } catch (throwable: Throwable) {
                // Any throwable, including one from init, is logged, level 0 is pinned and plain
                // storage is returned. Example: a level pinned at 23 on a device running 22 picks
                // AES, whose init throws, so plain storage is used from then on.
                ErrorReporter.logException(throwable)
                keyValueRepository.edit().putInt(sdkVersionKey, 0).apply()
                PlainStorage(keyValueRepository).also { it.init() }
            }
        }
    }

    /**
     * Encrypts each value directly with an RSA key pair held in AndroidKeyStore, using the public
     * key to encrypt and the private key to decrypt.
     */
    private class RsaSecretStorage(
        private val keyStore: KeyStore,
        private val repository: AppSharedPreferences
    ) : SecureStorage() {

        override fun getRepository(): AppSharedPreferences = repository

        private val alias = "termius_secret_key_pair_api21_v1"

        private val transformation = "RSA/ECB/PKCS1Padding"

        private lateinit var keyEntry: KeyStore.PrivateKeyEntry

        override fun init() {
            // The pair is generated only when the alias is absent, so later calls reuse the same
            // pair. The 3072-bit key's certificate is valid from now for 20 years.
            if (!keyStore.isKeyEntry(alias)) {
                val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")

                val startDate = GregorianCalendar()
                val endDate = GregorianCalendar()
                endDate.add(Calendar.YEAR, 20)
                val spec = KeyPairGeneratorSpec.Builder(TermiusApplication.getTermiusAppContext())
                    .setAlias(alias)
                    .setSubject(X500Principal("CN=$alias"))
                    .setKeySize(3072)
                    .setStartDate(startDate.time)
                    .setEndDate(endDate.time)
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .build()

                kpg.initialize(spec)
                kpg.genKeyPair()
            }
            keyEntry = keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
            // Building an encrypt cipher here makes an unusable key fail during init, where the
            // factory's catch turns it into plain storage, instead of failing on the first write.
            createEncryptCipher() // test
        }

        /**
         * Base64 errors, a wrong key or bad padding are all caught by runCatching and return
         * defValue.
         */
        override fun getBytes(key: String, defValue: ByteArray): ByteArray {
            return repository.getString(key, "")
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    runCatching {
                        val keyBytes = it.decodeBase64()
                        createDecryptCipher().doFinal(keyBytes)
                    }.getOrDefault(defValue)
                }
                ?: defValue
        }

        override fun remove(key: String) {
            repository.edit().remove(key).apply()
        }

        override fun putBytes(key: String, value: ByteArray) {
            // The whole value goes through one doFinal, so it is encrypted as a single RSA block.
            val encryptedPassword = createEncryptCipher().doFinal(value)
            repository.edit().putString(key, encryptedPassword.encodeBase64()).apply()
        }

        private fun createEncryptCipher(): Cipher {
            return Cipher.getInstance(transformation).apply {
                init(Cipher.ENCRYPT_MODE, keyEntry.certificate.publicKey)
            }
        }

        private fun createDecryptCipher(): Cipher {
            return Cipher.getInstance(transformation).apply {
                init(Cipher.DECRYPT_MODE, keyEntry.privateKey)
            }
        }

        private fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)

        private fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
    }

    /**
     * Encrypts with a 256-bit AES key from AndroidKeyStore in GCM mode, storing each value's IV
     * alongside its ciphertext.
     */
    private class AesGcmSecretStorage(
        private val keyStore: KeyStore,
        private val repository: AppSharedPreferences
    ) : SecureStorage() {

        override fun getRepository(): AppSharedPreferences = repository

        private val alias = "termius_secret_key_api23_v1"
        private val transformation = "AES/GCM/NoPadding"
        private lateinit var keyEntry: KeyStore.SecretKeyEntry

        override fun init() {
            // This runtime check covers a level of M or above that was pinned on a device now
            // running an older version; the throw reaches the factory's catch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw IllegalStateException("AES cipher in AndroidKeyStore supports only on Android M and above.")
            }
            // The key is created only when the alias is missing, and later calls load the existing
            // key.
            if (!keyStore.isKeyEntry(alias)) {
                val kpg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

                val spec = KeyGenParameterSpec.Builder(
                    alias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()

                kpg.init(spec)
                kpg.generateKey()
            }
            keyEntry = keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry
            // As in the RSA store, this makes an unusable key fail inside init rather than on the
            // first write.
            createEncryptCipher()
        }

        private val packetEncoder = IvPacker()

        override fun getBytes(key: String, defValue: ByteArray): ByteArray {
            return repository.getString(key, "")
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    // Splits the stored packet into IV and ciphertext. A malformed packet or a
                    // failed GCM tag check returns defValue.
                    runCatching {
                        val bytes = it.decodeBase64()
                        val (iv, encryptedPassword) = packetEncoder.unpack(bytes)
                        val cipher = createDecryptCipher(iv)
                        cipher.doFinal(encryptedPassword)
                    }.getOrDefault(defValue)
                }
                ?: defValue
        }

        override fun remove(key: String) {
            repository.edit().remove(key).apply()
        }

        override fun putBytes(key: String, value: ByteArray) {
            val cipher = createEncryptCipher()
            val encryptedPassword = cipher.doFinal(value)
            // The encrypt cipher picks its own IV at init. Reading it here keeps it with the
            // ciphertext, because decryption needs the same IV.
            val iv = cipher.iv

            val packedBytes = packetEncoder.pack(encryptedPassword, iv)
            val encoded = packedBytes.encodeBase64()

            repository.edit().putString(key, encoded).apply()
        }

        private fun createEncryptCipher(): Cipher {
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.ENCRYPT_MODE, keyEntry.secretKey)
            return cipher
        }

        private fun createDecryptCipher(iv: ByteArray): Cipher {
            val cipher = Cipher.getInstance(transformation)
            // The 128-bit tag length given here has to equal the length used when encrypting, or
            // doFinal fails the tag check.
            cipher.init(
                Cipher.DECRYPT_MODE, keyEntry.secretKey,
                GCMParameterSpec(128, iv)
            )
            return cipher
        }

        private fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)

        private fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

        // Packed layout: [iv size][iv][encrypted data]
        class IvPacker {

            // Used as the offset past the single size byte, so the IV starts at index 1.
            private val version = 1

            fun pack(input: ByteArray, iv: ByteArray): ByteArray {
                // Example: a 12-byte IV and a 20-byte ciphertext give 33 bytes, namely the byte
                // 12, then the IV, then the ciphertext.
                return byteArrayOf() + iv.size.toByte() + iv + input
            }

            fun unpack(input: ByteArray): Pair<ByteArray, ByteArray> {
                // For the 33-byte packet above: ivSize is 12, the IV is indices 1 to 13 exclusive,
                // and the ciphertext runs from 13 to the end.
                val ivSize = input[0].toInt()

                val ivRaw = input.copyOfRange(version, version + ivSize)
                val encryptedRaw = input.copyOfRange(version + ivSize, input.size)

                return ivRaw to encryptedRaw
            }
        }
    }
}
