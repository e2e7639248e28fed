/*
 * Moves hosts into a target group and then shares that group, as a suspendable step run in a
 * coroutine scope. All hosts are looked up first. Then each one gets the target's database id as
 * its group id and is written back. Only after every write does performShare run.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moves the hosts [ids] into [target], stores them and shares the group.
 * Any failure is reported to [callback] on the main thread.
 */
internal class MoveHostsToGroupCoroutine(
    private val ids: Array<Long>,
    private val draft: GroupDraft,
    private val target: GroupDBModel,
    private val silently: Boolean,
    private val callback: GroupDraft.SharingCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Every lookup finishes before any write, so a failed lookup or cast leaves every host
            // unchanged.
            val hosts = ids.map { localId ->
                draft.hostsRepository().getItemByLocalId(localId) as HostDBModel
            }
            hosts.forEach { host ->
                host.groupId = target.idInDatabase
                draft.hostsWriter().putItem(host)
            }
            draft.performShare(target, silently, callback)
        } catch (e: Exception) {
            // The callback runs on the main dispatcher, whichever thread threw.
            withContext(Dispatchers.Main) {
                val message = e.message
                    ?: TermiusApplication.getTermiusAppContext()
                        .getString(R.string.unknown_error_happened_while_sharing)
                callback.onError(message)
            }
        }
    }
}
