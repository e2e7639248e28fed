package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The phone number that two-factor authentication is registered with. */
data class CellPhoneModel(
    @SerializedName("phone")
    val phone: String,
)
