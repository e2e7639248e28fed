/*
 * Maps the locally stored account user type to a callback: an empty type reports unknown, "Trial"
 * reports a trial, and "Team owner" reports an owner together with the locally stored slot count.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.repositories.account.AccountUserTypeLocalInfoRepository
import com.server.auditor.ssh.client.repositories.team.SlotsCountLocalInfoRepository

class DetermineTeamTypeInteractor(
    private val accountUserTypeLocalInfoRepository: AccountUserTypeLocalInfoRepository,
    private val slotsCountLocalInfoRepository: SlotsCountLocalInfoRepository,
    private val callback: Callback
) {

    suspend fun determineTeamType() {
        val accountUserType = accountUserTypeLocalInfoRepository.readAccountUserType()

        // Returns before the slot count is read, so an empty type never touches the slots
        // repository.
        if ("" == accountUserType) {
            callback.onUnknownType()
            return
        }

        val slotsCount = slotsCountLocalInfoRepository.readSlotsCount()

        // Any other non-empty type matches neither branch, and no callback is called; for a trial
        // the slot count is read but not passed on.
        when (accountUserType) {
            TEAM_TRIAL_USER_TYPE -> {
                callback.onTrialType()
            }

            TEAM_OWNER_USER_TYPE -> {
                callback.onTeamOwner(slotsCount)
            }
        }
    }

    interface Callback {

        fun onUnknownType()

        fun onTrialType()

        fun onTeamOwner(slotsCount: Int)
    }

    companion object {

        private const val TEAM_TRIAL_USER_TYPE = "Trial"

        private const val TEAM_OWNER_USER_TYPE = "Team owner"
    }
}
