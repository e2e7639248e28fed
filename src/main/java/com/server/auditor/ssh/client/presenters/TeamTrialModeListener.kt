package com.server.auditor.ssh.client.presenters

// The sync panel of the drawer header: told which team-trial screen type applies.
interface TeamTrialModeListener {
    fun setTeamTrialMode(mode: Int)
}
