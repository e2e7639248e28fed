/*
 * Holds the optional "detail" text from a team two-factor error response.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

data class RequireTwoFactorAuthForTeamMembersErrorModel(
    @field:SerializedName("detail") val detail: String?
)
