/*
 * Builds display data for a group in the team-trial sharing flow: the group's title and a
 * pluralized label counting its non-deleted hosts, subgroups included. getGroupParameters loads
 * the group by local id, then getHostCountTitle sums hosts through recursion and formats the total
 * with a plurals resource. Database work runs on the injected IO dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import android.content.Context
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TeamTrialDBEntitiesRepository(
    private val hostsDBAdapter: HostsDBAdapter,
    private val groupDBAdapter: GroupDBAdapter,
    private val ioDispatcher: CoroutineDispatcher
) {
    companion object

    fun getDefaultGroupName(context: Context): String {
        return context.getString(R.string.team_trial_via_sharing_default_group_name)
    }

    /**
     * Loads the group by local id, but the host count below uses the group's database id.
     */
    suspend fun getGroupParameters(context: Context, groupId: Long): EntityParameters.GroupParameters =
        withContext(ioDispatcher) {
            val groupDBModel = groupDBAdapter.getItemByLocalId(groupId)
            return@withContext EntityParameters.GroupParameters(
                groupName = groupDBModel.title,
                hostsCountTitle = getHostCountTitle(context = context, model = groupDBModel)
            )
        }

    private suspend fun getHostCountTitle(context: Context, model: GroupDBModel): String {
        val nestedHostsCount = withContext(ioDispatcher) { getNestedHostsCountRecursive(model) }
        // The count is both the plural selector and the format argument, so 1 picks the singular
        // string with "1" inserted.
        return context.resources.getQuantityString(
            R.plurals.number_of_hosts_in_group,
            nestedHostsCount,
            nestedHostsCount
        )
    }

    // Counts hosts of the group and of all its nested subgroups.
    private suspend fun getNestedHostsCountRecursive(model: GroupDBModel): Int = withContext(ioDispatcher) {
        var count = 0
        val globalEntityID = model.idInDatabase
        count += hostsDBAdapter.getItemsCountWhichNotDeleted(globalEntityID)
        // Sums each subgroup's own count, e.g. 2 direct hosts plus a subgroup holding 3 gives 5.
        groupDBAdapter.getItemsListByGroupId(globalEntityID).forEach { groupItem ->
            count += getNestedHostsCountRecursive(groupItem)
        }
        return@withContext count
    }

    sealed class EntityParameters {
        /**
         * The defaults apply only when a caller builds the object without arguments.
         */
        data class GroupParameters(
            val groupName: String = "",
            val hostsCountTitle: String = "No hosts"
        ) : EntityParameters()
    }
}
