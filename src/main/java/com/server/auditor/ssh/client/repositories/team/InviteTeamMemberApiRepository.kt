/*
 * Sends one team invite by email and role through the keyed sync REST interface on the network
 * dispatcher. The response becomes a sealed result: Success wrapping the parsed body, Failed with
 * server error text, Offline for I/O errors, or Error for anything else thrown.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteRequest
import com.server.auditor.ssh.client.synchronization.api.models.teams.SendInviteResponse
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class InviteTeamMemberApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    suspend fun sendInviteTeamMember(email: String, role : String): InviteTeamMemberResult {
        // No request is sent when the keyed interface is absent; the result is Failed with an
        // empty message.
        val apiService = restApiClientFactory.keyedSyncRestInterface ?: return InviteTeamMemberResult.Failed("")

        return try {
            val response = withContext(networkDispatcher) {
                apiService.sendInvite(InviteRequest(email, role))
            }

            val body = response.body()
            if (response.isSuccessful && body != null) {
                InviteTeamMemberResult.Success(body)
            } else {
                // Falls back to an empty string when the error body is missing.
                InviteTeamMemberResult.Failed(response.errorBody()?.string() ?: "")
            }
        } catch (e: IOException) {
            InviteTeamMemberResult.Offline
        } catch (e: Exception) {
            InviteTeamMemberResult.Error(e)
        }
    }

    sealed class InviteTeamMemberResult {
        object Offline : InviteTeamMemberResult()
        /**
         * Only Failed exposes its payload; Error and Success keep theirs private, so callers can
         * match on them but not read their contents.
         */
        data class Failed(val error: String) : InviteTeamMemberResult()
        data class Error(private val exception: Exception) : InviteTeamMemberResult()
        data class Success(private val inviteResponse: SendInviteResponse) : InviteTeamMemberResult()
    }
}
