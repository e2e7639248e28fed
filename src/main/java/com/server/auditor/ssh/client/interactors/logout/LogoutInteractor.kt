/*
 * Sends a logout request with the given API key through the repository and tells the callback the
 * outcome; any result other than Success, whatever its kind, is reported as a failure.
 */
package com.server.auditor.ssh.client.interactors.logout

import com.server.auditor.ssh.client.logout.LogoutApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

class LogoutInteractor(
    private val logoutApiRepository: LogoutApiRepository,
    private val callback: Callback
) {

    suspend fun logout(apiKey: ApiKey) {
        when (logoutApiRepository.logout(apiKey)) {
            is LogoutApiRepository.LogoutResult.Success -> { callback.onLogoutSuccess()}
            else -> callback.onLogoutFailure()
        }
    }

    interface Callback {
        fun onLogoutSuccess()
        fun onLogoutFailure()
    }

}
