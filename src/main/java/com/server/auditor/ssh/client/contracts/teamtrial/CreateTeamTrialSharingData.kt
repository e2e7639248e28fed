package com.server.auditor.ssh.client.contracts.teamtrial

import java.io.Serializable

/**
 * What the team-trial wizard carries from the company details screen to the loading screen (and
 * to its error and offline screens): what is shared, the group (-1 for a group still to create),
 * the team's name, the account, and the request to run again after a failure (-1 for none).
 */
data class CreateTeamTrialSharingData(
    val sharingType: String,
    var sharingGroupId: Long,
    val sharingGroupName: String,
    val teamName: String,
    val isExistingGroupForHost: Boolean,
    var accountEmail: String = "",
    var encodedAccountPass: String = "",
    var currentRequest: Int = -1
) : Serializable
