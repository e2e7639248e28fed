package com.server.auditor.ssh.client.i.keycheck

import android.util.Base64
import com.server.auditor.ssh.client.app.AppSettings

/**
 * Whether the personal key set that the server holds is the one of this device: its encrypted personal
 * key is the one kept in the secure storage (AppStorageHolder's personal_remote_encryption_key).
 */
class KeyValidator(private val termiusStorage: AppSettings) {

    fun verifyKey(encryptedPersonalKey: String): Boolean {
        val stored = termiusStorage.secureStorage.getBytes(PERSONAL_ENCRYPTED_KEY, ByteArray(0))
        if (stored.isEmpty()) {
            return false
        }
        return try {
            Base64.decode(encryptedPersonalKey, Base64.DEFAULT).contentEquals(stored)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    companion object {
        // personal_remote_encryption_key
        private const val PERSONAL_ENCRYPTED_KEY = "706572736F6E616C5F72656D6F74655F656E6372797074696F6E5F6B6579"
    }
}
