/*
 * Suspend function that reports failure when no Throwable is supplied: each call creates a new
 * IllegalStateException and passes it to the error callback.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class UpdateHostFailureContinuation(
    private val callback: ErrorCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onError(IllegalStateException("Update host error."))
    }
}
