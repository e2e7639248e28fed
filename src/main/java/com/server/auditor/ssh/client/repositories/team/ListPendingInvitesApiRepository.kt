/*
 * Fetches the team's pending invitations and turns every outcome into a ListPendingInvitesResult,
 * so callers branch on a sealed value instead of catching exceptions. The request runs on the
 * injected network dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class ListPendingInvitesApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    suspend fun listPendingInvites(): ListPendingInvitesResult {
        // When no keyed interface is available, no request is sent and the call returns Failed at
        // once.
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return ListPendingInvitesResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                sri.listPendingTeamInvitations(
                    100,
                    0
                )
            }

            // Success needs both a non-null body and a successful status. Any other response
            // yields Failed, carrying the error body text when there is one.
            response.body()?.let { inviteResponse ->
                if (response.isSuccessful) {
                    ListPendingInvitesResult.Success(inviteResponse)
                } else {
                    ListPendingInvitesResult.Failed(response.errorBody()?.string() ?: "")
                }
            } ?: ListPendingInvitesResult.Failed(response.errorBody()?.string() ?: "")
        } catch (e: IOException) {
            ListPendingInvitesResult.ListPendingInvitesEmpty
        } catch (e: Exception) {
            ListPendingInvitesResult.Error(e)
        }
    }

    sealed class ListPendingInvitesResult {
        data class Success(val inviteResponse: ListPendingInvitesResponse) : ListPendingInvitesResult()
        data class Failed(val error: String) : ListPendingInvitesResult()
        object ListPendingInvitesEmpty : ListPendingInvitesResult()
        data class Error(val exception: Exception) : ListPendingInvitesResult()
    }

    companion object
}
