package com.server.auditor.ssh.client.synchronization.api.models

import com.google.gson.annotations.SerializedName

/** Asks whether a user name (e-mail) is free; the answer says so. */
data class CheckUsernameModel(
    @SerializedName("username")
    val username: String? = null,
    @SerializedName("is_available")
    val isAvailable: Boolean? = null,
)
