package com.server.auditor.ssh.client.encryption

import android.util.Base64
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The legacy (v3) keys of the vault, derived from the password with the account's salts
 * (ApiKey.base64Salt for the AES key, base64HMacSalt for the HMAC key): PBKDF2 with HMAC-SHA256,
 * 256-bit keys. The password comes encoded as the app passes it (hex of its UTF-8 bytes).
 */
class SecretKeyDeriver {

    fun deriveAesKey(encodedPassword: ByteArray, base64Salt: String): SecretKey =
        SecretKeySpec(derive(encodedPassword, base64Salt), "AES")

    fun deriveHmacKey(encodedPassword: ByteArray, base64Salt: String): SecretKey =
        SecretKeySpec(derive(encodedPassword, base64Salt), "HmacSHA256")

    private fun derive(encodedPassword: ByteArray, base64Salt: String): ByteArray {
        val plain = ByteArray(encodedPassword.size / 2) { i ->
            ((Character.digit(encodedPassword[2 * i].toInt(), 16) shl 4) +
                Character.digit(encodedPassword[2 * i + 1].toInt(), 16)).toByte()
        }
        val password = String(plain, Charsets.UTF_8).toCharArray()
        plain.fill(0)
        val spec = PBEKeySpec(password, Base64.decode(base64Salt, Base64.DEFAULT), ITERATIONS, KEY_BITS)
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            spec.clearPassword()
            password.fill('\u0000')
        }
    }

    companion object {
        private const val ITERATIONS = 10000
        private const val KEY_BITS = 256
    }
}
