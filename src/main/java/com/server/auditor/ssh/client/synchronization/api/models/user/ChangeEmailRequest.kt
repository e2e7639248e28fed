/*
 * Holds the JSON body for an email change request; otpToken defaults to null, so callers may leave
 * it out.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class ChangeEmailRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("security_token")
    val securityToken: String,
    @SerializedName("otp_token")
    val otpToken: String? = null,
)
