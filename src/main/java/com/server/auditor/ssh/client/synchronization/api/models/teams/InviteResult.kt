package com.server.auditor.ssh.client.synchronization.api.models.teams

import com.google.gson.annotations.SerializedName

/** A pending invitation to the team: whom, with which role. */
data class InviteResult(
    @SerializedName("email")
    val email: String,
    @SerializedName("role")
    val role: String,
)
