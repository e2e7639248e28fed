/*
 * Group payload with label and version; @JvmOverloads lets Java callers omit trailing arguments.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group

import com.google.gson.annotations.SerializedName

data class GroupContent @JvmOverloads constructor(
    @SerializedName("label")
    val label: String = "",

    @SerializedName("version")
    val version: Int = 1
)
