package com.server.auditor.ssh.client.synchronization.api.models.teams

import com.google.gson.annotations.SerializedName

/** The invitation the server made: whom, with which role. */
data class SendInviteResponse(
    @SerializedName("email")
    val email: String,
    @SerializedName("role")
    val role: String,
)
