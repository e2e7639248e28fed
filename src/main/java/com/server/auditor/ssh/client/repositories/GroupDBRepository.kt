/*
 * Creates groups through the API adapter and lists groups from the local database. Root groups are
 * the non-deleted groups with no parent. Before the list is returned, each root gets its total
 * host count, which includes hosts in nested subgroups. The title and shared views are built by
 * sorting or filtering that list.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class GroupDBRepository(
    private val groupDBAdapter: GroupDBAdapter,
    private val groupApiAdapter: GroupApiAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val ioDispatcher: CoroutineDispatcher
) {

    internal class TitleComparator<T : GroupDBModel> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int = compareValues(o1.title, o2.title)
    }

    fun addGroup(group: GroupDBModel): GroupDBModel {
        // The id returned by the API adapter is written onto the object that was passed in, so the
        // caller's instance is changed as well as returned.
        val groupId = groupApiAdapter.postItem(group)
        group.idInDatabase = groupId
        return group
    }

    suspend fun listAvailableRootGroups(): List<GroupDBModel> {
        val result = withContext(ioDispatcher) {
            groupDBAdapter.itemListWhichNotDeleted.filter { it.parentGroupId == null }
        }

        // Host counting runs after withContext returns, so the recursive database queries run on
        // the caller's dispatcher, not on ioDispatcher.
        result.forEach { item ->
            item.countAllNestedHosts = countNestedHosts(item.idInDatabase)
        }

        return result
    }

    suspend fun listAvailableRootGroupsByTitle(title: String): List<GroupDBModel> {
        val listAvailableRootGroups = listAvailableRootGroups()
        val sortedListAvailableGroups = listAvailableRootGroups.sortedWith(
            TitleComparator()
        )

        if (title.isEmpty()) {
            return sortedListAvailableGroups
        }

        return sortedListAvailableGroups.filter {
            // Matching is a case-sensitive substring test, so "Prod" matches "Production" but not
            // "prod-eu".
            return@filter it.title.contains(title)
        }
    }

    suspend fun listAvailableSharedGroups(): List<GroupDBModel> {
        return listAvailableRootGroups().filter {
            return@filter it.isShared
        }
    }

    // Counts hosts in the group and, recursively, in all of its child groups
    private fun countNestedHosts(groupId: Long): Int {
        var count = hostsDBAdapter.getItemsCountWhichNotDeleted(groupId)

        val childGroups = groupDBAdapter.getItemsListByGroupId(groupId)

        childGroups.forEach {
            count += countNestedHosts(it.idInDatabase)
        }

        return count
    }
}
