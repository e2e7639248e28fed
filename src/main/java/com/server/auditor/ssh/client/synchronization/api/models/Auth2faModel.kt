package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

/** Turns two-factor authentication on or off: the security token and the one-time code (or password). */
data class Auth2faModel(
    @SerializedName("token")
    val token: String,
    @SerializedName("code")
    val code: String,
)
