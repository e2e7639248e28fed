/*
 * Gson maps one device entry from a team key listing by its snake_case keys; userId is a plain
 * number, not an object reference.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class TeamPublicKeyDevice(
    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String,

    @SerializedName("os_version")
    val osVersion: String,

    @SerializedName("user_id")
    val userId: Long
)
