package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The signed-in account's JWT for the ProductBoard feature portal. */
data class ProductBoardTokenResponse(
    @SerializedName("jwt_token") val jwtToken: String?
)
