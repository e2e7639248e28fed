/*
 * One page of team members from Gson: the results list, the count, and a next link that may be
 * null.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class TeamMemberPageResponse(
    @SerializedName("results") val results: List<TeamMemberResponse>,
    @SerializedName("count") val count: Int,
    @SerializedName("next") val next: String? = null,
)
