/*
 * Team member record from Gson, with a numeric id, a type string and an email, each read from its
 * same-named key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class TeamMemberResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String,
    @SerializedName("email") val email: String
)
