package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

/** The server's refusal of a registration: the errors of the user name field. */
data class RegistrationBadRequest(
    @SerializedName("username")
    val usernameErrors: List<String>?,
) {
    val usernameError: String
        get() = usernameErrors?.firstOrNull() ?: ""
}
