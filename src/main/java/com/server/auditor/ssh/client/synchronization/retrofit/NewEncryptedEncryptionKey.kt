/*
 * Sends an encrypted key together with the value it was encrypted for, both as required strings.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class NewEncryptedEncryptionKey(
    @SerializedName("encrypted_for")
    val encryptedFor: String,
    @SerializedName("encrypted_key")
    val encryptedKey: String
)
