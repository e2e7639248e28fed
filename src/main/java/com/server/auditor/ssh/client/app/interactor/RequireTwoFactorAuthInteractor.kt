/*
 * Turns a team-wide two-factor requirement on or off by sending a boolean request body through the
 * repository, then reports the outcome to one callback. Each public suspend method builds its own
 * body and awaits a single repository call. It then picks the success or error callback by whether
 * the result is the success type, so any other result counts as an error.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.repositories.team.RequireTwoFactorAuthApiRepository
import com.server.auditor.ssh.client.synchronization.retrofit.TwoFactorAuthStateUpdateRequestBody

class RequireTwoFactorAuthInteractor(
    private val requireTwoFactorAuthApiRepository: RequireTwoFactorAuthApiRepository,
    private val callback: Callback
) {

    /**
     * Events are split by direction, so the caller learns which toggle succeeded or failed without
     * tracking which request it sent.
     */
    interface Callback {
        fun onEnableSuccess()
        fun onDisableSuccess()
        fun onEnableError()
        fun onDisableError()
    }

    suspend fun setTwoFactorAuthEnabledForTeamMembers() {
        // True asks the server to require two-factor for members, and the disable method below
        // sends false with the same repository call.
        val requestBody = TwoFactorAuthStateUpdateRequestBody(true)
        val result = requireTwoFactorAuthApiRepository.updateTwoFactorAuthStateForTeamMembers(requestBody)
        if (result is RequireTwoFactorAuthApiRepository.RequireTwoFactorAuthResult.RequireTwoFactorAuthSuccess) {
            callback.onEnableSuccess()
        } else {
            callback.onEnableError()
        }
    }

    suspend fun setTwoFactorAuthDisabledForTeamMembers() {
        val requestBody = TwoFactorAuthStateUpdateRequestBody(false)
        val result = requireTwoFactorAuthApiRepository.updateTwoFactorAuthStateForTeamMembers(requestBody)
        if (result is RequireTwoFactorAuthApiRepository.RequireTwoFactorAuthResult.RequireTwoFactorAuthSuccess) {
            callback.onDisableSuccess()
        } else {
            callback.onDisableError()
        }
    }
}
