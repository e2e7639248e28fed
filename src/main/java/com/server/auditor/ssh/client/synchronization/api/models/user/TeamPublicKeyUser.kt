/*
 * Gson maps a team user's JSON id and email into this immutable data class.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class TeamPublicKeyUser(
    @SerializedName("id")
    val id: Long,

    @SerializedName("email")
    val email: String
)
