/*
 * Loads root groups from the local database on the IO dispatcher, keeps those whose local ids were
 * passed in, and hands them to the callback.
 */
package com.server.auditor.ssh.client.interactors.groups

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.repositories.GroupDBRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ListPassedSharedGroupsInteractor(
    private val groupDBRepository: GroupDBRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: ListPassedSharedGroupsCallback
) {

    interface ListPassedSharedGroupsCallback {
        fun onSharedGroupsLoaded(groups: List<GroupItem>)
    }

    suspend fun fetchSharedGroupsByLocalIds(passedSharedIds: LongArray) {
        val resultGroups = withContext(ioDispatcher) {
            // Result order follows the repository list, not passedSharedIds. An id repeated in the
            // array adds no duplicate, and an empty array yields an empty list.
            groupDBRepository.listAvailableRootGroupsByTitle("").filter {
                passedSharedIds.contains(it.idInDatabase)
            }.map { GroupItem(it) }
        }
        // The callback runs after withContext returns, on the caller's dispatcher.
        callback.onSharedGroupsLoaded(resultGroups)
    }

}
