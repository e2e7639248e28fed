/*
 * Runs host add, update and move-to-group work in coroutines on Dispatchers.IO and delivers every
 * outcome through callbacks switched onto Dispatchers.Main. When sync is enabled and available,
 * the add and update paths first reload each chained host from the sync manager and pass the
 * result to getHostIdsToSync. Any ids it returns go to the caller through onMoveChainRequired, and
 * nothing is saved. getRootGroupId climbs group parents to find the top group. expandChainingHost
 * flattens nested chains so the move path can compare each chained host's root group with the
 * target's root group. Each call makes its own SupervisorJob scope, and the returned Job is the
 * only handle for cancelling it.
 */
@file:JvmName("HostManagerAsyncWrapperKt")

package com.server.auditor.ssh.client.utils.groupasync

import com.valmenex.terminal.utils.TerminalLog
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.repositories.HostLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reports whether the settings allow sync; the functions below also require isSyncEnabled before
 * they do any chain checks.
 */
fun isSyncAvailable(): Boolean {
    return hasSyncAccess()
}

private fun hasSyncAccess() = AppSettings.getSettings().isSyncAvailable()


fun HostSyncBase.addHostAsync(
    host: Host,
    chainingHost: ChainingHost,
    tags: List<TagDBModel>,
    onSuccess: LocalIdCallback,
    onMoveChainRequired: (list: Array<Long>) -> Unit,
    onFail: ErrorCallback
): Job {
    // A new scope is built for each call, so cancelling this Job affects only this add.
    val supervisorJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.IO + supervisorJob)
    return scope.launch {
        try {
            // True only when sync is fully usable and the target group is shared; getHostIdsToSync
            // gets this flag.
            val needSync = AppSettings.getSettings().isSyncEnabled
                    && isSyncAvailable()
                    && host.group?.isShared == true
            // This block runs whenever sync is usable, even for an unshared group, so the chain
            // list is still refreshed.
            if (AppSettings.getSettings().isSyncEnabled && isSyncAvailable()) {
                val hostLoader = ServiceLocator.getInstance().syncManager
                val hosts = arrayListOf<Host>()
                // Replaces the caller's chain entries with freshly loaded hosts, keeping their
                // order; ids the loader cannot find are dropped from the chain.
                chainingHost.hostList.forEach {
                    val hostLoaded = hostLoader.getHost(it.id)
                    if (hostLoaded != null) {
                        hosts.add(hostLoaded)
                    }
                }
                chainingHost.hostList = hosts
                val rootGroupId = getRootGroupId(host.group?.idInDatabase, groupDBAdapter)
                val hostsToSync = getHostIdsToSync(null, rootGroupId, chainingHost, needSync)
                // A non-empty result stops the add before anything is written, and the caller is
                // asked to deal with those ids first.
                if (hostsToSync.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        onMoveChainRequired.invoke(hostsToSync)
                    }
                    return@launch
                }
            }
            // Only this path saves the host, and the returned id becomes the local id passed to
            // onSuccess.
            val id = addHost(host, chainingHost, tags)
            withContext(Dispatchers.Main) {
                onSuccess.onLocalId(id.toLong())
            }
        } catch (e: Throwable) {
            TerminalLog.ErrorReporter.logException(e)
            withContext(Dispatchers.Main) {
                onFail.onError(e)
            }
        }
    }
}

fun isHostSharedOutsideGroup(
    hostsDBAdapter: HostsDBAdapter,
    hostId: Long,
    group: GroupDBModel?
): Boolean {
    val dbHost =
        hostsDBAdapter.getItemByLocalId(hostId)
    // False when no host is stored under hostId; otherwise true only if the host is shared and the
    // destination is missing or not shared.
    return dbHost?.isShared == true && (group == null || !group.isShared)
}

/**
 * Returns null for an empty chains list. Each host's own stored chain is placed before that host,
 * depth first. Example: chains [B], where B's config has the chain [C] and C has none, gives [C,
 * B]. visitedTargetHosts is updated in place; it skips repeated ids and stops cycles.
 */
fun expandChainingHost(
    visitedTargetHosts: MutableSet<Long>, previousConfigId: Long?, chains: List<Host>, chainHostRepository: ChainHostsDBAdapter,
): ChainingHost? {
    val newChainHost = arrayListOf<Host>()
    var expandedChainingHost: ChainingHost? = null
    if (chains.isNotEmpty()) {
        chains.forEach {
            val sshProperties = it.sshProperties
            if (!visitedTargetHosts.contains(it.id)) {
                visitedTargetHosts.add(it.id)
                if (sshProperties != null) {
                    val loadedChainHost = chainHostRepository.getChainHostAppModelByConfigId(sshProperties.dbId)
                    if (loadedChainHost != null) {
                        val previousDBConfig = sshProperties.dbId
                        val previousAppConfigList = loadedChainHost.hostList
                        val expanded =
                            expandChainingHost(
                                visitedTargetHosts,
                                previousDBConfig,
                                previousAppConfigList,
                                chainHostRepository
                            )
                        if (expanded != null)
                            newChainHost.addAll(expanded.hostList)
                    }
                }
                newChainHost.add(it)
            }
        }
        // The result keeps previousConfigId, the config whose chain was expanded, not the config
        // of any nested host.
        expandedChainingHost = ChainingHost(previousConfigId, newChainHost)
    }
    return expandedChainingHost
}

/**
 * Returns null when groupId is null or when no group is found along the walk. Example: group 7
 * whose parent is 3, and 3 has no parent, gives 3's idInDatabase.
 */
fun getRootGroupId(groupId: Long?, groupDBRepository: GroupDBAdapter): Long? {
    var groupMap: Long? = null
    groupId?.let {
        groupDBRepository.getItemByLocalId(it)?.let { groupDB ->
            groupMap = if (groupDB.parentGroupId != null)
                getRootGroupId(groupDB.parentGroupId, groupDBRepository)
            else
                groupDB.idInDatabase
        }
    }
    return groupMap
}

fun HostSyncBase.moveToGroupAsync(
    hostLoader: HostLoader,
    chainHostsDBAdapter: ChainHostsDBAdapter,
    tagsDBAdapter: TagDBAdapter,
    tagHostDBAdapter: TagHostDBAdapter,
    ids: Array<Long>,
    group: GroupDBModel?,
    onSuccess: SuccessCallback,
    onActionRequired: IdListCallback,
    onFail: ErrorCallback
): Job {
    val supervisorJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.IO + supervisorJob)
    return scope.launch {
        try {
            // Collects chain hosts that block the move; a set keeps each id only once.
            val mySharedIds = HashSet<Long>()
            val rootGroupId = group?.let { getRootGroupId(group.idInDatabase, groupDBAdapter) }
            ids.forEach {
                val host = hostLoader.getHost(it)
                // The target group is set on the loaded copy before needSync reads it, so needSync
                // follows the destination group.
                host?.group = group
                val sshProperties = host?.sshProperties
                val chainHost = sshProperties?.let { properties -> chainHostsDBAdapter.getChainHostAppModelByConfigId(properties.dbId) }
                val needSync = AppSettings.getSettings().isSyncEnabled
                        && isSyncAvailable()
                        && host?.group?.isShared == true
                if (chainHost != null && AppSettings.getSettings().isSyncEnabled && isSyncAvailable()) {
                    // The host being moved starts out marked as visited, so it is left out of its
                    // own expanded chain.
                    val targetId = hashSetOf(it)
                    val previousConfigId = chainHost.sshConfigId
                    val chainingList = chainHost.hostList
                    val fullChain = expandChainingHost(targetId, previousConfigId, chainingList, chainHostsDBAdapter)
                    fullChain?.hostList?.forEach { chainHostInfo ->
                        val hostGroupId = chainHostInfo.group?.idInDatabase?.let { groupId ->
                            getRootGroupId(groupId, groupDBAdapter)
                        }
                        // A chained host blocks the move when it is unshared or sits under a
                        // different root group than the destination. Hosts in ids are exempt
                        // because they move too.
                        if (needSync && (!chainHostInfo.isShared || rootGroupId != hostGroupId)) {
                            if (!ids.contains(chainHostInfo.id)) {
                                mySharedIds.add(chainHostInfo.id)
                            }
                        }
                    }
                }
            }
            // When there are blockers, only the ids are reported, and no host is updated or
            // synced.
            if (mySharedIds.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    onActionRequired.onIds(mySharedIds.toTypedArray())
                }
            } else {
                // Hosts are reloaded here because the first pass changed only temporary copies.
                ids.forEach { id ->
                    val host = hostLoader.getHost(id)
                    host?.let {
                        // Uses only tag links that are not deleted, so the update keeps the host's
                        // current tags.
                        val tagHostDBModelList = tagHostDBAdapter.itemListWhichNotDeleted
                            .filter { hostTag -> hostTag.hostId == id }
                        val tagDBModelList = tagHostDBModelList.mapNotNull { hostTag ->
                            tagsDBAdapter.getItemByLocalId(hostTag.tagId)
                        }
                        host.group = group
                        val sshProperties = host.sshProperties
                        val chainHost = sshProperties?.let { properties -> chainHostsDBAdapter.getChainHostAppModelByConfigId(properties.dbId) }
                        // The boolean result is not checked here, so a host that fails to update
                        // still leads to onSuccess.
                        updateHost(id, host, chainHost, tagDBModelList)
                    }
                }
                // A full sync starts only after every host in ids has been processed.
                ServiceLocator.getInstance().syncServiceHelper.startFullSync()
                withContext(Dispatchers.Main) {
                    onSuccess.onSuccess()
                }
            }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) {
                onFail.onError(e)
            }
        }
    }
}

fun HostSyncBase.updateHostAsync(
    localId: Long,
    host: Host,
    chainingHost: ChainingHost,
    tags: List<TagDBModel>,
    onSuccess: LocalIdCallback,
    onMoveChainRequired: (list: Array<Long>) -> Unit,
    onFail: ErrorCallback
): Job {
    val supervisorJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.IO + supervisorJob)
    return scope.launch {
        try {
            val needSync = AppSettings.getSettings().isSyncEnabled
                    && isSyncAvailable()
                    && host.group?.isShared == true

            if (AppSettings.getSettings().isSyncEnabled && isSyncAvailable()) {
                val hostLoader = ServiceLocator.getInstance().syncManager
                val hosts = arrayListOf<Host>()
                chainingHost.hostList.forEach {
                    val hostLoaded = hostLoader.getHost(it.id)
                    if (hostLoaded != null)
                        hosts.add(hostLoaded)
                }
                chainingHost.hostList = hosts

                val rootGroupId = getRootGroupId(host.group?.idInDatabase, groupDBAdapter)
                // Passing localId lets getHostIdsToSync take into account the host being edited,
                // which the add path cannot do.
                val sharedHostExists = getHostIdsToSync(localId, rootGroupId, chainingHost, needSync)
                if (sharedHostExists.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        onMoveChainRequired.invoke(sharedHostExists)
                    }
                    return@launch
                }
            }
            // A false result is reported as onError(null), with no exception, and no full sync is
            // started.
            val successUpdate = updateHost(localId, host, chainingHost, tags)
            if (successUpdate) {
                ServiceLocator.getInstance().syncServiceHelper.startFullSync()
                withContext(Dispatchers.Main) {
                    onSuccess.onLocalId(localId)
                }
            } else
                withContext(Dispatchers.Main) {
                    onFail.onError(null)
                }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) {
                onFail.onError(e)
            }
        }
    }
}

