/*
 * Wraps a single public key string as the JSON body for storing it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class StorePublicKeyRequestBody(
    @SerializedName("public_key")
    val publicKey: String
)
