package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.retrofit.PagingMeta

/** A page of the team members not yet on the new encryption. */
data class StaleMemberItemWithMeta(
    @SerializedName("objects")
    val objects: List<StaleMemberObject> = emptyList(),
    @SerializedName("meta")
    val meta: PagingMeta? = null,
)
