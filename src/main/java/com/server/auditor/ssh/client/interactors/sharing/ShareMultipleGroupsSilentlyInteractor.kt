/*
 * Shares the selected root groups one at a time through the group draft helper, then runs a full
 * sync. Both methods stop at the first save error and report it. shareGroups waits for the sync
 * and reports its result, while shareGroupsWithSilentSync reports completion before the sync
 * starts and ignores its result.
 */
package com.server.auditor.ssh.client.interactors.sharing

import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.repositories.FullSyncRunner
import com.server.auditor.ssh.client.repositories.GroupDBRepository
import kotlinx.coroutines.CoroutineDispatcher

class ShareMultipleGroupsSilentlyInteractor(
    private val sharingHelper: GroupDraft,
    private val groupDBRepository: GroupDBRepository,
    private val syncServiceWatchRepository: FullSyncRunner,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: Callback,
) {

    suspend fun shareGroups(groupIds: LongArray) {
        // Only available root groups whose database id is in the list are shared; unknown ids are
        // skipped, so an empty match still runs the sync and reports completion.
        val groups = groupDBRepository.listAvailableRootGroups().filter { groupIds.contains(it.idInDatabase) }
        for (group in groups) {
            val sharingResult = sharingHelper.saveGroup(group, true, ioDispatcher)
            // Returning here skips the remaining groups and the sync; earlier saves are not undone
            // by this method.
            if (sharingResult is GroupDraft.Result.Error) {
                callback.onSharingError()
                return
            }
        }

        val syncResult = syncServiceWatchRepository.runFullSync()
        if (syncResult is FullSyncRunner.SyncResult.Success) {
            callback.onSharingComplete()
        } else {
            callback.onSharingError()
        }
    }

    suspend fun shareGroupsWithSilentSync(groupIds: LongArray) {
        val groups = groupDBRepository.listAvailableRootGroups().filter { groupIds.contains(it.idInDatabase) }
        for (group in groups) {
            val sharingResult = sharingHelper.saveGroup(group, true, ioDispatcher)
            if (sharingResult is GroupDraft.Result.Error) {
                callback.onSharingError()
                return
            }
        }

        callback.onSharingComplete()
        // Run the sync silently, without any callbacks.
        syncServiceWatchRepository.runFullSync()
    }

    interface Callback {
        fun onSharingError()
        fun onSharingComplete()
    }
}
