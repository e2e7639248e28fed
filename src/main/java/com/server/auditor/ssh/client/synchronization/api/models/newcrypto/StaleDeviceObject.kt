package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import com.google.gson.annotations.SerializedName

/** A device of the account (or team) still on the old encryption: its name and when it was last active. */
data class StaleDeviceObject(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("latest_activity")
    val latestActivity: String? = null,
)
