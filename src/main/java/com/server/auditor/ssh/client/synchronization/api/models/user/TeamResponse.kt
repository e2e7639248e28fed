/*
 * Describes the user's team, its owner, seat counts and permissions.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * When a constructor call omits the last two arguments, teamPermissions defaults to an empty list
 * and encryptionSchema to "v3"; ownerName is the only nullable field.
 */
data class TeamResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("owner")
    val owner: String,
    @SerializedName("owner_name")
    val ownerName: String?,
    @SerializedName("is_owner")
    val isOwner: Boolean,
    @SerializedName("members_count")
    val membersCount: Int,
    @SerializedName("slots_count")
    val slotsCount: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("two_factor_auth")
    val twoFactorAuth: Boolean,
    @SerializedName("team_permissions")
    val teamPermissions: List<String> = emptyList(),
    @SerializedName("encryption_schema")
    val encryptionSchema: String = "v3",
)
