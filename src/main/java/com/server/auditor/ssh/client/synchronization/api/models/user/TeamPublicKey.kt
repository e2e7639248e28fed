/*
 * Gson reads one device's public key entry here; key and generation time are nullable, so either
 * may be absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class TeamPublicKey(
    @SerializedName("device_id")
    val deviceId: Long,

    @SerializedName("public_key")
    val publicKey: String?,

    @SerializedName("generated_at")
    val generatedAt: String?
)
