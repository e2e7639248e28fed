package com.server.auditor.ssh.client.synchronization.api.models.srp

import com.google.gson.annotations.SerializedName

/** The account's SRP salt (Base64) and the identifier its verifier was made with. */
data class SrpSaltResponse(
    @SerializedName("salt")
    val salt: String,
    @SerializedName("identifier")
    val identifier: String,
)
