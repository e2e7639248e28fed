package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

/** Tells the caller (on the main thread) which hosts must leave their chains before the group can be saved. */
internal class MoveChainRequiredCoroutine(
    private val moveChainRequired: (Array<Long>) -> Unit,
    private val chainIds: List<Long>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        moveChainRequired(chainIds.toTypedArray())
}
