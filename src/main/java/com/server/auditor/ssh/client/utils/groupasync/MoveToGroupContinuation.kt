/*
 * Suspend function that, when invoked, copies the stored HashSet of ids into an array and delivers
 * it to the callback. The array follows the set's iteration order, so it has no guaranteed order.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope
import java.util.HashSet

internal class MoveToGroupContinuation(
    private val callback: IdListCallback,
    private val hostsToMove: HashSet<Long?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onIds(hostsToMove.toTypedArray())
    }
}
