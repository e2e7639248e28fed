/*
 * Suspend function that, when invoked, signals completion through the callback's onSuccess,
 * passing no data and not using the scope.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class MoveToGroupSuccessContinuation(
    private val callback: SuccessCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onSuccess()
    }
}
