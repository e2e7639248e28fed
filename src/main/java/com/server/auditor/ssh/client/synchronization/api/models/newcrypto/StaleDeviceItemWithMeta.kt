package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.retrofit.PagingMeta

/** A page of the devices still on the old encryption. */
data class StaleDeviceItemWithMeta(
    @SerializedName("objects")
    var objects: List<StaleDeviceObject> = emptyList(),
    @SerializedName("meta")
    val meta: PagingMeta? = null,
)
