/*
 * When run as a coroutine block, hands the stored throwable to the saveError callback and ignores
 * the scope.
 */
package com.server.auditor.ssh.client.utils.groupasync

import kotlinx.coroutines.CoroutineScope

internal class SaveGroupErrorCoroutine(
    private val saveError: (Throwable) -> Unit,
    private val error: Throwable
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        saveError(error)
}
