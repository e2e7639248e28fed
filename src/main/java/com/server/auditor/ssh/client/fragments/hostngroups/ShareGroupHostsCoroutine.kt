/*
 * Hands a host move to the executor as a suspendable step. Nothing moves here: moveHostsToGroup
 * runs with the same ids, group, flag and callback only if the executor invokes the given lambda.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.CoroutineScope

/** Lets [executor] handle the hosts [ids], then moves them into [group]. */
internal class ShareGroupHostsCoroutine(
    private val executor: GroupDraft.SharingExecutor,
    private val ids: Array<Long>,
    private val draft: GroupDraft,
    private val group: GroupDBModel,
    private val silently: Boolean,
    private val callback: GroupDraft.SharingCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        executor.onMoveHostsRequired(ids) { draft.moveHostsToGroup(group, ids, silently, callback) }
    }
}
