package com.server.auditor.ssh.client.utils.groupasync

import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.CoroutineScope

/** Tells the caller (on the main thread) that the group was saved by the group manager. */
internal class SaveSuccessCoroutine(
    private val saveSuccess: () -> Unit,
    private val groupSyncManager: GroupSyncManager,
    private val groupModel: GroupDBModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) =
        saveSuccess()
}
