/*
 * Searches root groups by title in the local database on the IO dispatcher and passes the wrapped
 * results to the callback.
 */
package com.server.auditor.ssh.client.interactors.groups

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.repositories.GroupDBRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SearchGroupsInteractor(
    private val groupDBRepository: GroupDBRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: SearchGroupsCallback
) {

    interface SearchGroupsCallback {
        fun onSearchResults(groups: List<GroupItem>)
    }

    suspend fun startSearchGroups(query: String) {
        val searchResult = withContext(ioDispatcher) {
            groupDBRepository.listAvailableRootGroupsByTitle(query)
        }
        // Wrapping in GroupItem happens after leaving the IO dispatcher, and the callback is
        // invoked even when the result list is empty.
        callback.onSearchResults(searchResult.map { GroupItem(it) })
    }

}
