/*
 * Carries the per-invite errors returned when creating a team, each holding a list of email
 * messages.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class CreateTeamErrorResponse(
    @SerializedName("invites")
    val invites: List<MemberItemError>
)
