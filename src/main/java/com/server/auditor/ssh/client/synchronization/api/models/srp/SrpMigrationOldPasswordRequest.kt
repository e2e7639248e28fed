package com.server.auditor.ssh.client.synchronization.api.models.srp

import com.google.gson.annotations.SerializedName

/** The move of an account to SRP sign-in: the old password's security token, the new verifier and its salt (Base64). */
data class SrpMigrationOldPasswordRequest(
    @SerializedName("security_token")
    val securityToken: String,
    @SerializedName("verifier")
    val verifier: String,
    @SerializedName("salt")
    val salt: String,
)
