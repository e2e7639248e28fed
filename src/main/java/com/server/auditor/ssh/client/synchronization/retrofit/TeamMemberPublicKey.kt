/*
 * Public key entry for one team user; publicKey may be null, and hasTeamKey comes from
 * has_team_key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class TeamMemberPublicKey(
    @SerializedName("public_key") val publicKey: String?,
    @SerializedName("has_team_key") val hasTeamKey: Boolean,
    val user: String
)
