/*
 * Saves a group from a coroutine. A stored group (positive database id) is first applied to a
 * draft snapshot of the group tree, with its parent id or forced shared flag set. If the group's
 * chain then needs other groups synced, those ids go to moveChainRequired on the main dispatcher
 * and nothing is saved. Otherwise the group is updated, while a new group is saved directly;
 * success is reported on the main dispatcher.
 */
package com.server.auditor.ssh.client.utils.groupasync

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.fragments.hostngroups.GroupsSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveGroupCoroutine(
    private val groupModel: GroupDBModel,
    private val groupSyncManager: GroupSyncManager,
    private val moveChainRequired: (Array<Long>) -> Unit,
    private val saveSuccess: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A positive idInDatabase marks an already stored group; zero or negative takes the plain
        // save path.
        if (groupModel.idInDatabase > 0) {
            val syncEnabled =
                AppSettings.getInstance().isSyncEnabled && AppSettings.getInstance().hasSharingPermission()
            val parentGroup = groupModel.parentGroupDBModel
            val parentGroupId: Long? = parentGroup?.idInDatabase
            // With sync on, the shared flag comes from the parent group, or from the group itself at root level
            val shouldProtect =
                (syncEnabled && parentGroup != null && parentGroup.isShared) ||
                    (syncEnabled && parentGroup == null && groupModel.isShared)

            val groupModelSnapshot = GroupDraft()
            val snapshot = groupModelSnapshot.snapshot()

            // Only one branch runs, and a parent id wins, so isShared is forced only on root-level
            // groups.
            when {
                parentGroupId != null -> {
                    // The !! throws if the snapshot holds no entry for this group's id.
                    snapshot.groupsById()[groupModel.idInDatabase]!!.parentGroupId = parentGroupId
                }

                shouldProtect -> {
                    snapshot.groupsById()[groupModel.idInDatabase]!!.isShared = true
                }
            }

            val idsToSync = GroupsSnapshot()
            // The idsToSync filled here is then passed to collectSyncIds.
            groupModelSnapshot.fillSnapshot(groupModel, idsToSync, snapshot)
            val chainIdsToSync = groupModelSnapshot.collectSyncIds(
                idsToSync,
                snapshot,
                shouldProtect
            )

            // The early return skips both updateGroup and the success callback.
            if (chainIdsToSync.isNotEmpty()) {
                withContext(Dispatchers.Main, MoveChainRequiredCoroutine(moveChainRequired, chainIdsToSync))
                return
            }

            groupSyncManager.updateGroup(groupModel)
        } else {
            groupSyncManager.saveGroup(groupModel)
        }

        withContext(Dispatchers.Main, SaveSuccessCoroutine(saveSuccess, groupSyncManager, groupModel))
    }
}
