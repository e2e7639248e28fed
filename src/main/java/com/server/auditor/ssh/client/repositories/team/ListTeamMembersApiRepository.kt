/*
 * Fetches the team member list and turns the HTTP outcome into a ListTeamMembersResult, following
 * the same steps as the pending-invites repository. It passes the arguments 0 and 100 in that
 * order, and the call runs on the injected network dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class ListTeamMembersApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    suspend fun listTeamMembers(): ListTeamMembersResult {
        // A null keyed interface goes straight to Failed, before any network work.
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return ListTeamMembersResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                sri.listTeamMembers(
                    0,
                    100
                )
            }

            // The lambda parameter inviteResponse holds the members response here. It is wrapped
            // in Success only when the status is also successful.
            response.body()?.let { inviteResponse ->
                if (response.isSuccessful) {
                    ListTeamMembersResult.Success(inviteResponse)
                } else {
                    ListTeamMembersResult.Failed(response.errorBody()?.string() ?: "")
                }
            } ?: ListTeamMembersResult.Failed(response.errorBody()?.string() ?: "")
        } catch (e: IOException) {
            ListTeamMembersResult.ListTeamMembersEmpty
        } catch (e: Exception) {
            ListTeamMembersResult.Error(e)
        }
    }

    sealed class ListTeamMembersResult {
        data class Success(val inviteResponse: ListTeamMembersResponse) : ListTeamMembersResult()
        data class Failed(val error: String) : ListTeamMembersResult()
        object ListTeamMembersEmpty : ListTeamMembersResult()
        data class Error(val exception: Exception) : ListTeamMembersResult()
    }

    companion object
}
