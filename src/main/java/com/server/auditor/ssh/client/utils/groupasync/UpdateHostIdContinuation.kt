/*
 * Suspend function that, when invoked, passes the stored Long local id to the callback unchanged,
 * without using the scope.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class UpdateHostIdContinuation(
    private val callback: LocalIdCallback,
    private val localId: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onLocalId(localId)
    }
}
