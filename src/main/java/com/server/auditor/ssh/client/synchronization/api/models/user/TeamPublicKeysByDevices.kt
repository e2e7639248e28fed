/*
 * Gson reads three separate lists from one response; any link between entries rests only on their
 * numeric id fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class TeamPublicKeysByDevices(
    @SerializedName("users")
    val users: List<TeamPublicKeyUser>,

    @SerializedName("devices")
    val devices: List<TeamPublicKeyDevice>,

    @SerializedName("public_keys")
    val publicKey: List<TeamPublicKey>
)
