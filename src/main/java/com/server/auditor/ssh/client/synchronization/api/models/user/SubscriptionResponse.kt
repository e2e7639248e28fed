/*
 * Gson reads a subscription record into this data class, matching each field by its snake_case
 * JSON key. All timestamps, including the server-sent "now", stay raw strings, since nothing here
 * parses or compares them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse(
    @SerializedName("valid_until")
    val validUntil: String,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("updated_at")
    val updatedAt: String,

    @SerializedName("now")
    val now: String,

    @SerializedName("platform")
    val platform: String,

    @SerializedName("verbose_plan_name")
    val verbosePlanName: String,

    @SerializedName("refunded")
    val refunded: Boolean,

    @SerializedName("auto_renew")
    val autoRenew: Boolean,

    @SerializedName("revokable")
    val revokable: Boolean,

    @SerializedName("cancelable")
    val cancelable: Boolean,

    @SerializedName("current_period")
    val currentPeriod: CurrentPeriodReponse
)
