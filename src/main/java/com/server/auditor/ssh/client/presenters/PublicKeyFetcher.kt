package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.repositories.RequestTeamPublicKeysRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices

// Asks the server for the public keys of the team's devices (the multi-key screen) and hands them to the view;
// any failure (network, no rights) is one error for the view.
class PublicKeyFetcher(
    private val repository: RequestTeamPublicKeysRepository,
    private val view: PublicKeyFetchView
) {

    interface PublicKeyFetchView {
        fun onReceivePublicKeys(result: TeamPublicKeysByDevices)
        fun onError()
    }

    suspend fun fetchPublicKeys() {
        when (val result = repository.requestPublicKeys()) {
            is RequestTeamPublicKeysRepository.Result.Success -> view.onReceivePublicKeys(result.teamPublicKeysByDevices)
            else -> view.onError()
        }
    }
}
