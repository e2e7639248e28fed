package com.server.auditor.ssh.client.synchronization.api.models.teams

import com.google.gson.annotations.SerializedName

/** A member of the team: who, with which role, and whether the member was given access to shared data. */
data class TeamMemberResult(
    @SerializedName("email")
    val email: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("is_access_granted")
    val isAccessGranted: Boolean,
)
