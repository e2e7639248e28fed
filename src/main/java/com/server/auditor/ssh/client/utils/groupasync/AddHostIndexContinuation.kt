/*
 * Suspend function that, when invoked, widens the stored Int local id to Long and reports it
 * through the callback.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class AddHostIndexContinuation(
    private val callback: LocalIdCallback,
    private val localId: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onLocalId(localId.toLong())
    }
}
