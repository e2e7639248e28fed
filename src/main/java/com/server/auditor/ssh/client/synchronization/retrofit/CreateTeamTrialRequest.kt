/*
 * Sends the team name and the list of member invites used to start a team trial.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

data class CreateTeamTrialRequest(
    @SerializedName("team_name")
    val teamName: String,
    @SerializedName("invites")
    val invites: List<TeamMemberInvite>
)
