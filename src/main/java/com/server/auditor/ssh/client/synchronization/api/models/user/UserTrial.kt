package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** A new account on a trial plan: the credentials and whether the plan renews by itself. */
data class UserTrial(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("password_confirm")
    val passwordConfirm: String,
    @SerializedName("is_auto_renew")
    val isAutoRenew: Boolean,
)
