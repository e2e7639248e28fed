/*
 * Holds a survey submission body with an integer score, a response type and an optional, nullable
 * comment.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class PostSurveyPayload(
    @SerializedName("score")
    val score: Int,
    @SerializedName("response_type")
    val responseType: String,
    @SerializedName("comment")
    val comment: String?,
)
