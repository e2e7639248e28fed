/*
 * Fetches the team member list through the keyed sync REST interface, running the call on the
 * injected network dispatcher. The HTTP outcome is folded into one sealed result: Success with
 * mapped members, Failed with server error text, Offline for I/O errors, or Error for any other
 * exception.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.models.teams.TeamMember
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class FetchTeamMembersApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    suspend fun fetchTeamMembers(): FetchTeamMembersResult {
        // Without a keyed interface no request is made and the result is Failed with an empty
        // message.
        val apiService = restApiClientFactory.keyedSyncRestInterface ?: return FetchTeamMembersResult.Failed("")
      
        return try {
            val response = withContext(networkDispatcher) {
                apiService.listTeamMembers(0, 100)
            }

            val body = response.body()
            // A successful status with a null body still counts as Failed.
            if (response.isSuccessful && body != null) {
                FetchTeamMembersResult.Success(
                    body.results
                        .map { item  -> TeamMember(false, item.email) }
                )
            } else {
                FetchTeamMembersResult.Failed(response.errorBody()?.string() ?: "")
            }
        } catch (e: IOException) {
            FetchTeamMembersResult.Offline
        } catch (e: Exception) {
            FetchTeamMembersResult.Error(e)
        }
    }

    sealed class FetchTeamMembersResult {
        object Offline : FetchTeamMembersResult()
        data class Failed(private val error: String) : FetchTeamMembersResult()
        data class Error(private val exception: Exception) : FetchTeamMembersResult()
        data class Success(val teamMembers: List<TeamMember>) : FetchTeamMembersResult()
    }

    companion object
}
