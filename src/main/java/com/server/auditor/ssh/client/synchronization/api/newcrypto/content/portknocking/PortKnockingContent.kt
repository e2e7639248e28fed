/*
 * Gson model of a port knocking item's JSON content; arguments left out default to empty text and
 * version 1.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.portknocking

import com.google.gson.annotations.SerializedName

data class PortKnockingContent(
    @SerializedName("label")
    val label: String = "",
    @SerializedName("knocking")
    val knocking: String = "",
    @SerializedName("version")
    val version: Int = 1
)
