/*
 * Maps a team-creation reply in which trial, account and team are each nullable, so readers must
 * check each section.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class CreateATeamResponse(
    @SerializedName("trial")
    val trial: TrialResponse?,
    @SerializedName("account")
    val account: AccountResponse?,
    @SerializedName("team")
    val team: TeamResponse?,
)
