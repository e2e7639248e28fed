/*
 * Paging metadata read by Gson: the total_count key fills totalCount, and other keys match
 * property names.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class PagingMeta(
    @SerializedName("total_count") val totalCount: Int = 0,
    val previous: String? = null,
    val offset: Int = 0,
    val next: String? = null,
    val limit: Int = 0
)
