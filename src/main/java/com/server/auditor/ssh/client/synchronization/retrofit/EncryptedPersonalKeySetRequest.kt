/*
 * Sends only the encrypted private key, under the encrypted_private_key JSON field.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class EncryptedPersonalKeySetRequest(
    @SerializedName("encrypted_private_key")
    val encryptedPrivateKey: String
)
