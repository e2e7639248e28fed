/*
 * Posts a team-trial creation request from a team name and invite emails and maps the outcome to
 * the sealed Result; only the network call itself runs on the injected dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TeamTrialCreateApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        data class Success(
            val createTeamResponse: CreateATeamResponse
        ): Result()
        data class Failed(private val error: String): Result()
        data class Error(private val exception: Exception): Result()
        // Returned when the request fails with an I/O error
        object Empty: Result()
    }

    suspend fun createTeamTrial(
        teamName: String,
        invites: List<String>
    ): Result {
        // Without a keyed REST client no request is sent, and the caller gets Failed with an empty
        // message.
        val restInterface = restApiClientFactory.getKeyedSyncRestInterface()
            ?: return Result.Failed("")

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.postCreateTeamForTrial(
                    CreateTeamTrialRequest(
                        teamName = teamName,
                        invites = invites.map {
                            // Each email string becomes one invite, so an empty list sends a
                            // request with no invites.
                            TeamMemberInvite(email = it)
                        }
                    )
                )
            }

            val body = response.body()

            // A successful status with a null body still counts as a failure, so Success always
            // carries a body.
            if (response.isSuccessful && body != null) {
                Result.Success(body)

            } else {
                Result.Failed("")
            }

        } catch (e: IOException) {
            Result.Empty
        } catch (e: Exception) {
            // IOException is caught first, so only non-I/O exceptions end up here.
            Result.Error(e)
        }
    }
}
