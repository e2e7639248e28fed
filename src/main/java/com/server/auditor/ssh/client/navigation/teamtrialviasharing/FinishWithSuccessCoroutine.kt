/*
 * Closes the success screen's activity with result code 1002, putting the group id in an Intent
 * extra under the key "groupIdForUpdate" so the caller receives it.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Intent
import kotlinx.coroutines.CoroutineScope

internal class FinishWithSuccessCoroutine(
    private val groupIdForUpdate: Long,
    private val fragment: CreateTeamTrialSuccess
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val intent = Intent()
        intent.putExtra("groupIdForUpdate", groupIdForUpdate)
        fragment.requireActivity().setResult(1002, intent)
        fragment.requireActivity().finish()
    }
}
