/*
 * Maps a JSON reply that reports whether the user belongs to a team.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class IsTeamMemberResponse(
    @SerializedName("is_team_member")
    val isTeamMember: Boolean,
)
