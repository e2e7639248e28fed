/*
 * Sends a two-factor-auth state update for team members through updateTeamInfo and maps the reply
 * to a RequireTwoFactorAuthResult. The request body is passed on unchanged, and the call runs on
 * the injected network dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.retrofit.TwoFactorAuthStateUpdateRequestBody
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class RequireTwoFactorAuthApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    suspend fun updateTwoFactorAuthStateForTeamMembers(body: TwoFactorAuthStateUpdateRequestBody): RequireTwoFactorAuthResult {
        // With no keyed interface, the update is never sent and Failed is returned.
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return RequireTwoFactorAuthResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                sri.updateTeamInfo(body)
            }

            // The response body must be non-null, but its contents are discarded. Success is
            // signalled by the RequireTwoFactorAuthSuccess object, which carries no data.
            response.body()?.let { teamResponse ->
                if (response.isSuccessful) {
                    RequireTwoFactorAuthResult.RequireTwoFactorAuthSuccess
                } else {
                    RequireTwoFactorAuthResult.Failed(response.errorBody()?.string() ?: "")
                }
            } ?: RequireTwoFactorAuthResult.Failed(response.errorBody()?.string() ?: "")
        } catch (e: IOException) {
            RequireTwoFactorAuthResult.RequireTwoFactorAuthEmpty
        } catch (e: Exception) {
            RequireTwoFactorAuthResult.Error(e)
        }
    }

    sealed class RequireTwoFactorAuthResult {
        object RequireTwoFactorAuthSuccess : RequireTwoFactorAuthResult()
        data class Failed(val error: String) : RequireTwoFactorAuthResult()
        object RequireTwoFactorAuthEmpty : RequireTwoFactorAuthResult()
        data class Error(val exception: Exception) : RequireTwoFactorAuthResult()
    }

    companion object
}
