package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The features the server turns on for the account (null: the server said nothing of it). */
data class AuthorizedFeaturesResponse(
    @SerializedName("show_create_team_promotions")
    val showCreateTeamPromotions: Boolean?,
    @SerializedName("show_bell")
    val showBell: Boolean?,
    @SerializedName("generate_multi_key_pair")
    val generateMultiKeyPair: Boolean?,
)
