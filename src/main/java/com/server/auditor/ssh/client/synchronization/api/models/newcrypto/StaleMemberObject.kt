package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import com.google.gson.annotations.SerializedName

/** A member of the team who has not moved to the new encryption yet. */
data class StaleMemberObject(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("email")
    val email: String? = null,
)
