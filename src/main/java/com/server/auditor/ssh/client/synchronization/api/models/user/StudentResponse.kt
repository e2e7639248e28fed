/*
 * Gson maps this student-status JSON into fields by their snake_case keys; the "login" key fills
 * githubLogin, and the dates stay unparsed strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class StudentResponse(
    @SerializedName("is_active")
    val isActive: Boolean,

    @SerializedName("valid_until")
    val validUntil: String,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("login")
    val githubLogin: String,
)
