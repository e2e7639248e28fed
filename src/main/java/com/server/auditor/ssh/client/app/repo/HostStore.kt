package com.server.auditor.ssh.client.app.repo

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The account's in-app notifications, as the navigation shows them (bell, surveys). Their cache is
 * kept by [KeyValueGsonStore]: the items with the meta of the page they came with.
 */
class HostStore(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /** The cached notifications of the device, each for the account of [Item.userId]. */
    data class ItemsCache(
        @SerializedName("meta") val meta: CacheMeta?,
        @SerializedName("items") val items: List<Item>
    )

    /** The meta of the cached page, kept as it came. */
    class CacheMeta

    data class Item(
        @SerializedName("id") val id: Int,
        @SerializedName("user_id") val userId: Int
    )
}
