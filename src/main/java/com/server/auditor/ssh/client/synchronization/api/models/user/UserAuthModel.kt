package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The sign-in by password over REST (LoginInteractor.loginLegacy): the account, its password and the two-factor code. */
data class UserAuthModel(
    @SerializedName("username")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("authy_token")
    val code: String?,
)
