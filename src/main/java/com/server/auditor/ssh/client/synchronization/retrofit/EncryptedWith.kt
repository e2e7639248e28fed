/*
 * Names the public key that an encrypted key was encrypted with.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class EncryptedWith(
    @SerializedName("public_key")
    val publicKey: String
)
