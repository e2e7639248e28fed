package com.server.auditor.ssh.client.app.repo

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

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

    data class Item @JvmOverloads constructor(
        @SerializedName("id") val id: Int,
        @SerializedName("user_id") val userId: Int,
        @SerializedName("type") val type: String? = null,
        @SerializedName("created_at") val createdAt: String = "",
        @SerializedName("title") val title: String = "",
        @SerializedName("body") val body: String = "",
        @SerializedName("button_name") val buttonName: String? = null,
        @SerializedName("action") val action: String = "",
        @SerializedName("is_seen") val isSeen: Boolean = false,
        @SerializedName("is_dismissible") val isDismissible: Boolean = false,
        @SerializedName("force_to_do_action") val forceToDoAction: Boolean = false
    )

    /** The signed-in account's notifications from the server; null when there is no account or no answer. */
    suspend fun requestItems(): ItemsCache? {
        val sri = restApiClientFactory.keyedSyncRestInterface ?: return null
        return try {
            val response = withContext(networkDispatcher) { sri.requestInAppMessages() }
            if (response.isSuccessful) response.body() else null
        } catch (e: IOException) {
            null
        }
    }

    fun requestItemsBlocking(): ItemsCache? = runBlocking { requestItems() }
}
