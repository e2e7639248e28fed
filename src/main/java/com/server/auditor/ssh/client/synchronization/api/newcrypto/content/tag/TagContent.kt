/*
 * Holds a tag's label and content version for JSON mapping through Gson field names; because every
 * parameter has a default, a no-argument constructor exists, so an absent label reads as an empty
 * string and an absent version as 1.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.tag

import com.google.gson.annotations.SerializedName

data class TagContent(
    @SerializedName("label")
    val label: String = "",
    @SerializedName("version")
    val version: Int = 1
)
