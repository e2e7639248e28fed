package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** A new account (registration): the credentials and the store purchase that goes with it. */
data class User(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("password_confirm")
    val passwordConfirm: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("purchase_token")
    val purchaseToken: String?,
    @SerializedName("sku")
    val sku: String?,
    @SerializedName("promo_code")
    val promoCode: String,
    @SerializedName("package_name")
    val packageName: String?,
)
