/*
 * Asks the executor for confirmation before sharing, as a suspendable step.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.CoroutineScope

/** Hands the silent sharing of [group] over to [executor]. */
internal class ShareGroupSilentlyCoroutine(
    private val executor: GroupDraft.SharingExecutor,
    private val draft: GroupDraft,
    private val group: GroupDBModel,
    private val callback: GroupDraft.SharingCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // performShare runs with silently fixed to true, and only if the executor invokes this
        // lambda.
        executor.onConfirmationRequired { draft.performShare(group, true, callback) }
    }
}
