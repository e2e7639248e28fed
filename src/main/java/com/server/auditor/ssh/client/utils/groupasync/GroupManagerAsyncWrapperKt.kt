/*
 * Runs group database reads and group saves off the main thread and hands the results back through
 * callbacks, alongside synchronous checks for group sharing and for parent cycles. Each async
 * helper builds its own CoroutineScope with a SupervisorJob, and only saveGroupAsync returns a Job
 * that a caller can cancel. Work runs on Dispatchers.IO and callbacks are invoked on
 * Dispatchers.Main. findAndFixCycles relies on hasItemInSubtree to find out whether the chosen
 * parent already sits beneath the group before assigning it.
 */
@file:JvmName("GroupManagerAsyncWrapperKt")

package com.server.auditor.ssh.client.utils.groupasync

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun hasSyncPermission() = AppSettings.getInstance().isSyncEnabled()

fun checkRepeatingGroup(group: GroupDBModel, onResult: (Boolean) -> Unit) {
    CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
        val repeats = withContext(Dispatchers.IO) {
            ServiceLocator.getInstance().groupDb.checkOnRepeatInNotDeletedItems(group)
        }
        onResult(repeats)
    }
}

/**
 * Returns true only with pro access, when the stored group or its stored parent is shared, and
 * when the in-memory model either has no parent and is not shared itself or has a parent that is
 * not shared.
 */
fun canUpdateGroupSharing(
    groupDBAdapter: GroupDBAdapter,
    groupDBModel: GroupDBModel
): Boolean {
    val hasProAccount = AppSettings.getInstance().hasProAccess()
    if (!hasProAccount) return false

    val sharedParent = isSharedOrParentShared(groupDBAdapter, groupDBModel)
    if (!sharedParent) return false

    val shared = groupDBModel.isShared
    val parent = groupDBModel.parentGroupDBModel

    val parentIsNull = parent == null && !shared
    val parentNotShared = parent != null && !parent.isShared
    return parentIsNull || parentNotShared
}

private fun isSharedOrParentShared(
    groupDBAdapter: GroupDBAdapter,
    groupDBModel: GroupDBModel
): Boolean {
    // Re-reads the group and its parent from the database to get the current sharing state
    val root = groupDBAdapter.getItemByLocalId(groupDBModel.idInDatabase)
    // A null parentGroupId skips the second lookup, so the result then depends on root.isShared
    // alone.
    val sharedParent = root.parentGroupId?.toLong()?.let {
        groupDBAdapter.getItemByLocalId(it)
    }
    return root.isShared || sharedParent?.isShared == true
}

fun findAndFixCycles(
    groupDBAdapter: GroupDBAdapter,
    group: GroupDBModel,
    callback: () -> Unit
) {
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
        // Nothing is changed when there is no parent or the group is set as its own parent; the
        // callback still fires.
        if (group.parentGroupDBModel != null && group.parentGroupDBModel.idInDatabase != group.idInDatabase) {
            // A parent inside the group's own subtree would form a cycle: the direct children are moved up first
            if (hasItemInSubtree(groupDBAdapter, group, group.parentGroupDBModel.idInDatabase)) {
                // Children take the group's old parentGroupId, so these steps must run before the
                // assignment below overwrites it.
                val list = groupDBAdapter.getItemsListByGroupId(group.idInDatabase)
                list.forEach {
                    it.parentGroupId = group.parentGroupId
                    ServiceLocator.getInstance().groupApi.putItem(it)
                }
            }
            group.parentGroupId = group.parentGroupDBModel.idInDatabase
        }

        withContext(Dispatchers.Main) {
            callback.invoke()
        }
    }
}

/**
 * Depth-first search over the group's descendants that stops at the first match; for A→B→C,
 * searching A for C recurses into B and returns true there.
 */
internal fun hasItemInSubtree(
    groupDbAdapter: GroupDBAdapter,
    parent: GroupDBModel,
    subItemId: Long
): Boolean {
    val subitems = groupDbAdapter.getItemsListByGroupId(parent.idInDatabase)
    subitems.forEach {
        if (it.idInDatabase == subItemId) {
            return true
        }

        if (hasItemInSubtree(groupDbAdapter, it, subItemId)) {
            return true
        }
    }
    return false
}

fun GroupDBAdapter.requestGroupByLocalId(
    localId: Long,
    callback: GroupCallback
) {
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
        // Any failure, including the cast to GroupDBModel, is reported to the callback as null.
        kotlin.runCatching {
            val group = getItemByLocalId(localId) as GroupDBModel
            withContext(Dispatchers.Main) {
                callback.onGroup(group)
            }
        }.onFailure {
            withContext(Dispatchers.Main) {
                callback.onGroup(null)
            }
        }
    }
}

fun GroupSyncManager.saveGroupAsync(
    group: GroupDBModel,
    onSuccess: () -> Unit,
    onMoveChainRequired: (Array<Long>) -> Unit,
    onFail: (Throwable) -> Unit
): Job {
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    return scope.launch {
        kotlin.runCatching {
            // Exceptions thrown by the IO block are caught here and passed to onFail on the main
            // thread through SaveGroupErrorCoroutine.
            withContext(
                Dispatchers.IO,
                SaveGroupCoroutine(
                    group,
                    this@saveGroupAsync,
                    onMoveChainRequired,
                    onSuccess
                )
            )
        }.onFailure {
            withContext(Dispatchers.Main, SaveGroupErrorCoroutine(onFail, it))
        }
    }
}
