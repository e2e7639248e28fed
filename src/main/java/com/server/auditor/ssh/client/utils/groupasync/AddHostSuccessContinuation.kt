/*
 * Suspend function that, when invoked, forwards the stored array of nullable ids unchanged to the
 * onIds function, without using the scope.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class AddHostSuccessContinuation(
    private val onIds: (Array<Long?>) -> Unit,
    private val hostsToMove: Array<Long?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onIds(hostsToMove)
    }
}
