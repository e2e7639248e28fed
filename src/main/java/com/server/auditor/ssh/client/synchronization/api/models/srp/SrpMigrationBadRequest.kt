package com.server.auditor.ssh.client.synchronization.api.models.srp

import com.google.gson.annotations.SerializedName

/** The fields of an SRP migration that the server refused, with why. */
data class SrpMigrationBadRequest(
    @SerializedName("security_token")
    val securityToken: List<String>?,
    @SerializedName("verifier")
    val verifier: List<String>?,
    @SerializedName("salt")
    val salt: List<String>?,
)
