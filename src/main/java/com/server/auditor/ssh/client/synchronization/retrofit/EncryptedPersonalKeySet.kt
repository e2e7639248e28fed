/*
 * Holds a personal key set: the encrypted private key, encrypted personal key and public key are
 * required, while the creation time and id are optional and default to null.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class EncryptedPersonalKeySet(
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("encrypted_private_key")
    val encryptedPrivateKey: String,
    @SerializedName("encrypted_personal_key")
    val encryptedPersonalKey: String,
    @SerializedName("public_key")
    val publicKey: String,
    val id: Long? = null
)
