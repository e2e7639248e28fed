/*
 * Describes a trial.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * isTrial is non-null; the end date, creation date, previous plan and type are nullable strings
 * left unparsed.
 */
data class TrialResponse(
    @SerializedName("is_trial")
    val isTrial: Boolean,
    @SerializedName("valid_until")
    val validUntil: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("downgraded_from")
    val downgradedFrom: String?,
    @SerializedName("type")
    val type: String?,
)
