/*
 * Maps a telnet config's port, charset and color scheme to JSON. Each of the three is nullable, so
 * a missing value stays null rather than taking a default, while the content version defaults to 1
 * when built in code.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.telnetconfig

import com.google.gson.annotations.SerializedName

data class TelnetConfigContent(
    @SerializedName("port")
    val port: Int?,
    @SerializedName("charset")
    val charset: String?,
    @SerializedName("color_scheme")
    val colorScheme: String?,
    @SerializedName("version")
    val version: Int = 1
)
