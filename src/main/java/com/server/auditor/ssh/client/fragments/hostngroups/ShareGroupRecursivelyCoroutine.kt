/*
 * Wraps shareRecursively as a suspendable step that returns its Result, so a coroutine caller can
 * wait for the outcome. The snapshot and silence flag pass through unchanged.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import kotlinx.coroutines.CoroutineScope

/** Shares everything in [snapshot] recursively and returns the outcome. */
internal class ShareGroupRecursivelyCoroutine(
    private val draft: GroupDraft,
    private val snapshot: GroupsSnapshot,
    private val isSilently: Boolean
) : suspend (CoroutineScope) -> GroupDraft.Result {

    override suspend fun invoke(scope: CoroutineScope): GroupDraft.Result =
        draft.shareRecursively(snapshot, isSilently)
}
