/*
 * Maps the JSON description of a personal subscription: its plan and platform, flags for which
 * actions apply to it, and its timestamps.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * Every timestamp, including now and the nested currentPeriod, is kept as an unparsed string, so
 * callers comparing validUntil or the period bounds must parse them with a matching format first.
 */
data class PersonalSubscriptionResponse(
    @SerializedName("plan_type")
    val planType: String,
    @SerializedName("refunded")
    val refunded: Boolean,
    @SerializedName("auto_renew")
    val autoRenew: Boolean,
    @SerializedName("revokable")
    val revokable: Boolean,
    @SerializedName("cancelable")
    val cancelable: Boolean,
    @SerializedName("reactivatable")
    val reactivatable: Boolean,
    @SerializedName("verbose_plan_name")
    val verbosePlanName: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("current_period")
    val currentPeriod: CurrentPeriodReponse,
    @SerializedName("valid_until")
    val validUntil: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("now")
    val now: String,
)
