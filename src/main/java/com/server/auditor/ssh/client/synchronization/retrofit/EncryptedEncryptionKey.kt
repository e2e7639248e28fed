/*
 * Pairs an encrypted key string with the public key it was encrypted with; the numeric original
 * key is nullable, and the encrypted key defaults to an empty string.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class EncryptedEncryptionKey(
    @SerializedName("original_key")
    val originalKey: Long? = null,
    @SerializedName("encrypted_key")
    val encryptedKey: String = "",
    @SerializedName("encrypted_with")
    val encryptedWith: EncryptedWith
)
