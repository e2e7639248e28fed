/*
 * Team member list whose defaults, 0 and an empty list, fill missing keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models.teams

import com.google.gson.annotations.SerializedName

data class ListTeamMembersResponse(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("results")
    val results: List<TeamMemberResult> = emptyList(),
)
