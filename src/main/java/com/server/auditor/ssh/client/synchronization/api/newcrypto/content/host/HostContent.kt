/*
 * Host payload whose fields Gson maps by their serialized names. interactionDate has no default,
 * so every constructor takes it. Other omitted fields fall back to empty strings, "default" for
 * backspace and 1 for version. The secondary constructors let Java callers fill fields from the
 * left; for example, HostContent("web", null) gives label "web" with empty address and osName.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.host

import com.google.gson.annotations.SerializedName

data class HostContent(
    @SerializedName("label")
    val label: String = "",

    @SerializedName("address")
    val address: String = "",

    @SerializedName("os_name")
    val osName: String = "",

    @SerializedName("backspace")
    val backspace: String = "default",

    @SerializedName("interaction_date")
    val interactionDate: String?,

    @SerializedName("version")
    val version: Int = 1
) {
    /**
     * Blank host; interactionDate must still be passed, even as null.
     */
    constructor(interactionDate: String?) : this(
        label = "",
        address = "",
        osName = "",
        backspace = "default",
        interactionDate = interactionDate
    )

    constructor(label: String, interactionDate: String?) : this(
        label = label,
        address = "",
        osName = "",
        backspace = "default",
        interactionDate = interactionDate
    )

    constructor(label: String, address: String, interactionDate: String?) : this(
        label = label,
        address = address,
        osName = "",
        backspace = "default",
        interactionDate = interactionDate
    )

    constructor(label: String, address: String, osName: String, interactionDate: String?) : this(
        label = label,
        address = address,
        osName = osName,
        backspace = "default",
        interactionDate = interactionDate
    )

    /**
     * Sets every field except version, which stays 1; only the primary constructor can set another
     * version.
     */
    constructor(
        label: String,
        address: String,
        osName: String,
        backspace: String,
        interactionDate: String?
    ) : this(
        label = label,
        address = address,
        osName = osName,
        backspace = backspace,
        interactionDate = interactionDate,
        version = 1
    )

}
