/*
 * Fetches shared groups from the server repository and reports the outcome through the callback,
 * calling exactly one callback method per fetch. On success each group is wrapped in a GroupItem,
 * only root groups are kept, and each root's countAllNestedHosts is replaced by the host total of
 * its whole subtree. Failed and Error both end in onError, and Empty ends in onEmpty.
 * fetchSharedGroups is the entry point; the private methods run in the order fetch, handle, merge,
 * count.
 */
package com.server.auditor.ssh.client.interactors.groups

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.repositories.group.FetchSharedGroupsApiRepository

class FetchSharedGroupsApiInteractor(
    private val fetchSharedGroupsApiRepository: FetchSharedGroupsApiRepository,
    private val callback: FetchSharedGroupsCallback
) {

    interface FetchSharedGroupsCallback {
        fun onError()
        fun onEmpty()
        fun onGroupsFetched(groups: List<GroupItem>)
    }

    /**
     * Depth-first sum: a group's own countAllNestedHosts plus that of every descendant, where
     * children are matched by parentGroupId equal to the parent's idOnServer. Example: root 2,
     * child 3, grandchild 1 gives 6.
     */
    private suspend fun calculateNestedHostInGroup(parent: GroupItem, allGroups: List<GroupItem>): Int {
        var nestedCount = parent.group.countAllNestedHosts
        allGroups.filter { it.group.parentGroupId == parent.group.idOnServer }.forEach {
            nestedCount += calculateNestedHostInGroup(it, allGroups)
        }
        return nestedCount
    }

    private suspend fun handleFetchingResult(fetchResult: FetchSharedGroupsApiRepository.FetchResult) {
        when (fetchResult) {
            is FetchSharedGroupsApiRepository.FetchResult.Success -> {
                val groups = fetchResult.sharedGroups.map { GroupItem(it) }
                val mergedGroups = mergeNestedGroupsIntoRoot(groups)
                callback.onGroupsFetched(mergedGroups)
            }
            is FetchSharedGroupsApiRepository.FetchResult.Failed -> {
                callback.onError()
            }
            FetchSharedGroupsApiRepository.FetchResult.Empty -> {
                callback.onEmpty()
            }
            is FetchSharedGroupsApiRepository.FetchResult.Error -> {
                callback.onError()
            }
        }
    }

    /**
     * Overwrites countAllNestedHosts on the root group objects themselves, so the caller's items
     * are changed. Non-root groups are dropped from the returned list, but their counts stay
     * unchanged.
     */
    private suspend fun mergeNestedGroupsIntoRoot(groups: List<GroupItem>): List<GroupItem> {
        val rootGroups = groups.filter { it.group.parentGroupId == null }
        rootGroups.forEach { rootGroup ->
            rootGroup.group.countAllNestedHosts = calculateNestedHostInGroup(rootGroup, groups)
        }
        return rootGroups
    }

    suspend fun fetchSharedGroups() {
        val fetchResult = fetchSharedGroupsApiRepository.fetchSharedGroups()
        handleFetchingResult(fetchResult)
    }

}
