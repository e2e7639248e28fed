/*
 * Suspend function that, when invoked, passes the stored Throwable to the error callback and does
 * not use the scope.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class UpdateHostErrorContinuation(
    private val callback: ErrorCallback,
    private val error: Throwable
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onError(error)
    }
}
