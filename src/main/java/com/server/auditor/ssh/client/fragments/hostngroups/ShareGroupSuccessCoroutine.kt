package com.server.auditor.ssh.client.fragments.hostngroups

import kotlinx.coroutines.CoroutineScope

/** Passes the outcome of a successful sharing to [callback]. */
internal class ShareGroupSuccessCoroutine(
    private val callback: GroupDraft.SharingCallback,
    private val result: GroupDraft.Result
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback.onShared((result as GroupDraft.Result.Success).outcome)
    }
}
