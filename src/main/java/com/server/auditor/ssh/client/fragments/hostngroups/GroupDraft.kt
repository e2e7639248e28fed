/*
 * Works on in-memory copies of the vault tables. snapshot reads every non-deleted row into a
 * GroupsSnapshot. fillSnapshot and the add helpers then walk from a group through nested groups,
 * hosts, configs, identity links, proxies, tags and chains to collect what it holds. store hands
 * each collected item whose flag differs to putItem of the matching API adapter. Sharing starts on
 * a private IO scope, and the asking and reporting go through coroutine objects run on the main
 * thread. The notify methods run on the caller's thread, spare items still used by shared rows
 * outside the collection, and then unshare the leftovers that buildSharedUpdate finds.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.util.LongSparseArray
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter
import com.server.auditor.ssh.client.utils.ChainHostsCodec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the shared flag of a group's contents in step with the group: a shared group (a shared
 * group at root level, or any group under one) shares its nested groups, their hosts, the
 * hosts' SSH and Telnet settings, the identities, proxies, tags and chains these use; items that
 * lose their last shared user are unshared again. Each change is written through the API
 * adapters, so the next sync sends it.
 */
class GroupDraft {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and its other launches. The
     * IO dispatcher carries the database reads and writes, and results return to the main thread
     * through withContext.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Asked before a group is shared: hosts outside it chained to its hosts, or a confirmation. */
    interface SharingExecutor {
        fun onMoveHostsRequired(hostList: Array<Long>, continuation: () -> Unit)
        fun onConfirmationRequired(continuation: () -> Unit)
    }

    /** Told, on the main thread, how a sharing ended. */
    interface SharingCallback {
        fun onError(message: String)
        fun onShared(shareModel: GroupsSnapshot)
    }

    /**
     * Returned by shareRecursively and saveGroup. Error carries the caught exception's message.
     */
    sealed class Result {
        class Success(val outcome: GroupsSnapshot) : Result()
        class Error(val message: String) : Result()
    }

    /**
     * Accessors for the ServiceLocator's host table and host API adapter.
     */
    fun hostsRepository(): HostsDBAdapter = ServiceLocator.getInstance().hostsDb

    fun hostsWriter(): HostsApiAdapter = ServiceLocator.getInstance().hostsApi

    /** Reads the vault tables this helper works on. */
    fun snapshot(): GroupsSnapshot {
        // Every call rereads the database, so callers that need the state after a store must call
        // snapshot again. Rows flagged deleted are left out, so no later walk collects or rewrites
        // them.
        val locator = ServiceLocator.getInstance()
        val snapshot = GroupsSnapshot()
        read(locator.groupDb, snapshot.groups)
        read(locator.hostsDb, snapshot.hosts)
        read(locator.sshConfigDb, snapshot.sshConfigs)
        read(locator.telnetConfigDb, snapshot.telnetConfigs)
        read(locator.identityDb, snapshot.identities)
        read(locator.sshConfigIdentityDb, snapshot.sshConfigIdentities)
        read(locator.telnetConfigIdentityDb, snapshot.telnetConfigIdentities)
        read(locator.proxyDb, snapshot.proxies)
        read(locator.tagDb, snapshot.tags)
        read(locator.tagHostDb, snapshot.tagHosts)
        read(locator.chainHostsDb, snapshot.chainHosts)
        return snapshot
    }

    /** Puts [group], the groups under it and all that their hosts use from [snapshot] into [into]. */
    fun fillSnapshot(group: GroupDBModel, into: GroupsSnapshot, snapshot: GroupsSnapshot) {
        // Prefers the database copy of the group, looked up by id, and falls back to the given
        // object when no non-deleted row has that id.
        val root = snapshot.groups.get(group.idInDatabase) ?: group
        val pending = ArrayDeque<GroupDBModel>()
        pending.add(root)
        while (pending.isNotEmpty()) {
            val current = pending.removeFirst()
            // A group already in into is skipped. A parentGroupId chain that loops back, or a
            // group reached twice, therefore neither repeats work nor loops forever.
            if (into.groups.indexOfKey(current.idInDatabase) >= 0) continue
            into.groups.put(current.idInDatabase, current)
            addSshConfig(current.sshConfigId, into, snapshot)
            addTelnetConfig(current.telnetConfigId, into, snapshot)
            // Children are queued rather than recursed into, so deep nesting does not grow the
            // call stack.
            HostGroupFilters.findMatching(snapshot.groups) { it.parentGroupId == current.idInDatabase }
                .forEach { pending.add(it) }
            // Only hosts directly in the current group are matched here. Hosts of nested groups
            // are reached when those groups are dequeued.
            HostGroupFilters.findMatching(snapshot.hosts) { it.groupId == current.idInDatabase }
                .forEach { addHost(it.idInDatabase, into, snapshot) }
        }
    }

    /**
     * The hosts that chains of [collected] hosts go through but that stay outside the group;
     * they must be moved into it before it can be shared (only when it is to be shared).
     */
    fun collectSyncIds(collected: GroupsSnapshot, snapshot: GroupsSnapshot, shouldProtect: Boolean): List<Long> {
        // Example: collected holds hosts 5 and 9 and a chain whose chainigHosts list 7 and 9. Host
        // 9 is inside and host 7 exists in the snapshot, so the result is [7]. Ids missing from
        // the snapshot, such as deleted hosts, are dropped.
        if (!shouldProtect) return emptyList()
        val result = ArrayList<Long>()
        for (index in 0 until collected.chainHosts.size()) {
            val chain = collected.chainHosts.valueAt(index)
            for (hostId in ChainHostsCodec.idStringToIds(chain.chainigHosts)) {
                if (collected.hosts.indexOfKey(hostId) < 0 && snapshot.hosts.indexOfKey(hostId) >= 0 &&
                    !result.contains(hostId)) {
                    result.add(hostId)
                }
            }
        }
        return result
    }

    /**
     * Shares [group]: chained hosts outside it are offered to [executor] to move in first; unless
     * [silently], the user confirms through [executor]. The end is reported to [callback].
     */
    fun shareGroup(group: GroupDBModel, silently: Boolean, executor: SharingExecutor, callback: SharingCallback) {
        // The reads and the walk run on the IO scope. If chained hosts lie outside the group,
        // their ids go to ShareGroupHostsCoroutine on the main thread. A silent share with no such
        // hosts goes straight to performShare. Otherwise ShareGroupSilentlyCoroutine runs on the
        // main thread with the executor.
        scope.launch {
            try {
                val snapshot = snapshot()
                val collected = GroupsSnapshot()
                fillSnapshot(group, collected, snapshot)
                // shouldProtect is true here, so sharing always checks the chains.
                val chained = collectSyncIds(collected, snapshot, true)
                when {
                    chained.isNotEmpty() -> withContext(
                        Dispatchers.Main,
                        ShareGroupHostsCoroutine(executor, chained.toTypedArray(), this@GroupDraft, group, silently, callback)
                    )
                    silently -> performShare(group, true, callback)
                    else -> withContext(Dispatchers.Main, ShareGroupSilentlyCoroutine(executor, this@GroupDraft, group, callback))
                }
            } catch (e: Exception) {
                // Any exception from the reads or the walk reaches the callback on the main
                // thread.
                withContext(Dispatchers.Main, ShareGroupExceptionCoroutine(callback, e))
            }
        }
    }

    /** Moves the hosts [ids] into [group], then shares it. */
    fun moveHostsToGroup(group: GroupDBModel, ids: Array<Long>, silently: Boolean, callback: SharingCallback) {
        scope.launch {
            // The coroutine object is invoked with the launched coroutine's scope, so it starts on
            // the IO dispatcher.
            MoveHostsToGroupCoroutine(ids, this@GroupDraft, group, silently, callback).invoke(this)
        }
    }

    /** Marks [group] and all it holds shared, stores them and tells [callback] on the main thread. */
    fun performShare(group: GroupDBModel, silently: Boolean, callback: SharingCallback) {
        scope.launch {
            try {
                // The root is marked and written first. The tables are then reread, and
                // shareRecursively marks what the group holds.
                group.isShared = true
                ServiceLocator.getInstance().groupApi.putItem(group)
                val snapshot = snapshot()
                val collected = GroupsSnapshot()
                fillSnapshot(group, collected, snapshot)
                val result = shareRecursively(collected, silently)
                // An exception caught inside shareRecursively comes back as Result.Error and is
                // reported through ShareGroupUnknownErrorCoroutine. Exceptions thrown outside it
                // go through ShareErrorCoroutine.
                if (result is Result.Success) {
                    withContext(Dispatchers.Main, ShareGroupSuccessCoroutine(callback, result))
                } else {
                    withContext(Dispatchers.Main, ShareGroupUnknownErrorCoroutine(callback))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main, ShareErrorCoroutine(callback, e))
            }
        }
    }

    /** Marks everything in [collected] shared and stores it. */
    fun shareRecursively(collected: GroupsSnapshot, silently: Boolean): Result {
        return try {
            // store writes only items not already flagged shared. An exception partway through
            // leaves the items handled before it written.
            store(collected, true)
            Result.Success(collected)
        } catch (e: Exception) {
            Result.Error(e.message ?: "")
        }
    }

    /** Shares [group] with all it holds, without asking anyone. */
    suspend fun saveGroup(group: GroupDBModel, silently: Boolean, dispatcher: CoroutineDispatcher): Result =
        withContext(dispatcher) {
            try {
                // Takes the same steps as performShare but runs in the given dispatcher and
                // returns the Result to the suspended caller instead of reporting to a callback.
                // An exception before the coroutine object runs becomes Result.Error.
                group.isShared = true
                ServiceLocator.getInstance().groupApi.putItem(group)
                val snapshot = snapshot()
                val collected = GroupsSnapshot()
                fillSnapshot(group, collected, snapshot)
                ShareGroupRecursivelyCoroutine(this@GroupDraft, collected, silently).invoke(this)
            } catch (e: Exception) {
                Result.Error(e.message ?: "")
            }
        }

    /** Gives the host [hostId] and all it uses the shared flag of its group. */
    fun notifyHostChanged(hostId: Long, isGroupShared: Boolean) {
        // Collects only the host and what it uses, not its group. When the group is not shared,
        // keepSharedInUse first spares items still used by other shared rows.
        val snapshot = snapshot()
        val collected = GroupsSnapshot()
        addHost(hostId, collected, snapshot)
        if (!isGroupShared) keepSharedInUse(collected, snapshot)
        store(collected, isGroupShared)
        if (!isGroupShared) {
            // buildSharedUpdate rereads the tables after store, so the links just unshared no
            // longer count as users. Identities and tags left without a shared user are then
            // unshared too.
            sendSharedUpdate(buildSharedUpdate())
        }
    }

    /** After the shared flag of [group] changed: shares or unshares what it holds. */
    fun notifyGroupChanged(group: GroupDBModel, wasShared: Boolean) {
        val snapshot = snapshot()
        val collected = GroupsSnapshot()
        fillSnapshot(group, collected, snapshot)
        // A nested group takes its parent's flag, so under a shared parent its contents stay
        // shared even when its own flag is false. When the parent id has no non-deleted row, the
        // group's own flag decides.
        val parent = group.parentGroupId?.let { snapshot.groups.get(it) }
        val shared = parent?.isShared ?: group.isShared
        // The group's own row is dropped, so store never rewrites the flag the caller set on it.
        // Only its contents change.
        collected.groups.remove(group.idInDatabase)
        if (!shared) keepSharedInUse(collected, snapshot)
        store(collected, shared)
        // Leftovers are looked for only when the group went from shared to unshared.
        if (wasShared && !shared) {
            sendSharedUpdate(buildSharedUpdate())
        }
    }

    /** The shared items that no shared item uses any more. */
    fun buildSharedUpdate(): GroupsSnapshot {
        val snapshot = snapshot()
        val update = GroupsSnapshot()
        // Which tag links and tags are picked is left to SharedTagHostFilter2 and SharedTagFilter,
        // both applied to the fresh snapshot.
        HostGroupFilters.findMatching(snapshot.tagHosts, SharedTagHostFilter2(snapshot))
            .forEach { update.tagHosts.put(it.idInDatabase, it) }
        HostGroupFilters.findMatching(snapshot.tags, SharedTagFilter(snapshot))
            .forEach { update.tags.put(it.idInDatabase, it) }
        // An identity counts as used when any shared ssh or telnet config identity link points at
        // it. Example: identity 3 is accepted by UnsharedIdentityFilter. If it is linked only by
        // unshared links, it goes into the update. If it is linked by one shared link, it is kept
        // out.
        val usedIdentities = HashSet<Long>()
        for (index in 0 until snapshot.sshConfigIdentities.size()) {
            val link = snapshot.sshConfigIdentities.valueAt(index)
            if (link.isShared) usedIdentities.add(link.identityId)
        }
        for (index in 0 until snapshot.telnetConfigIdentities.size()) {
            val link = snapshot.telnetConfigIdentities.valueAt(index)
            if (link.isShared) usedIdentities.add(link.identityId)
        }
        val unsharedIdentityFilter = UnsharedIdentityFilter(snapshot)
        HostGroupFilters.findMatching(snapshot.identities) {
            unsharedIdentityFilter(it) && !usedIdentities.contains(it.idInDatabase)
        }.forEach { update.identities.put(it.idInDatabase, it) }
        return update
    }

    /** Unshares and stores the items of [update]. */
    fun sendSharedUpdate(update: GroupsSnapshot) {
        // With false, only items still flagged shared are written.
        store(update, false)
    }

    /** Unshares every shared item of the vault. */
    fun unshareEverything() {
        val snapshot = snapshot()
        // sharedOnly picks just the rows flagged shared, so each of them is written once, as
        // unshared.
        store(sharedOnly(snapshot), false)
    }

    /** Removes the shared items from this device (they belong to the team, not to the user). */
    fun clearSharedEntities() {
        val locator = ServiceLocator.getInstance()
        val shared = sharedOnly(snapshot())
        // Rows that point at others (chains, tag links, config identity links, hosts) are removed
        // before the groups, configs, proxies and identities they point at. Tags go right after
        // their links.
        removeAll(locator.chainHostsDb, shared.chainHosts)
        removeAll(locator.tagHostDb, shared.tagHosts)
        removeAll(locator.tagDb, shared.tags)
        removeAll(locator.sshConfigIdentityDb, shared.sshConfigIdentities)
        removeAll(locator.telnetConfigIdentityDb, shared.telnetConfigIdentities)
        removeAll(locator.hostsDb, shared.hosts)
        removeAll(locator.groupDb, shared.groups)
        removeAll(locator.sshConfigDb, shared.sshConfigs)
        removeAll(locator.telnetConfigDb, shared.telnetConfigs)
        removeAll(locator.proxyDb, shared.proxies)
        removeAll(locator.identityDb, shared.identities)
    }

    private fun addHost(hostId: Long, into: GroupsSnapshot, snapshot: GroupsSnapshot) {
        // An unknown or deleted host id adds nothing.
        val host = snapshot.hosts.get(hostId) ?: return
        into.hosts.put(hostId, host)
        addSshConfig(host.sshConfigId, into, snapshot)
        addTelnetConfig(host.telnetConfigId, into, snapshot)
        HostGroupFilters.findMatching(snapshot.tagHosts) { it.hostId == hostId }.forEach { tagHost ->
            into.tagHosts.put(tagHost.idInDatabase, tagHost)
            snapshot.tags.get(tagHost.tagId)?.let { into.tags.put(it.idInDatabase, it) }
        }
    }

    private fun addSshConfig(configId: Long?, into: GroupsSnapshot, snapshot: GroupsSnapshot) {
        // A null config id, or one with no non-deleted row, stops here.
        val config = configId?.let { snapshot.sshConfigs.get(it) } ?: return
        into.sshConfigs.put(config.idInDatabase, config)
        HostGroupFilters.findMatching(snapshot.sshConfigIdentities) { it.sshConfigId == config.idInDatabase }
            .forEach { link ->
                into.sshConfigIdentities.put(link.idInDatabase, link)
                addIdentity(link.identityId, into, snapshot)
            }
        // The config's proxy comes along with its own identity, when that identity exists in the
        // snapshot.
        config.proxyId?.let { proxyId ->
            snapshot.proxies.get(proxyId)?.let { proxy ->
                into.proxies.put(proxy.idInDatabase, proxy)
                proxy.identityId?.let { addIdentity(it, into, snapshot) }
            }
        }
        // Chains are reached only through ssh configs, so a host chains into the collection
        // through its own or its group's ssh config.
        HostGroupFilters.findMatching(snapshot.chainHosts) { it.sshConfigId == config.idInDatabase }
            .forEach { into.chainHosts.put(it.idInDatabase, it) }
    }

    private fun addTelnetConfig(configId: Long?, into: GroupsSnapshot, snapshot: GroupsSnapshot) {
        val config = configId?.let { snapshot.telnetConfigs.get(it) } ?: return
        into.telnetConfigs.put(config.idInDatabase, config)
        // Telnet configs bring only their identity links and identities. No proxy or chain is
        // collected for them.
        HostGroupFilters.findMatching(snapshot.telnetConfigIdentities) { it.telnetConfigId == config.idInDatabase }
            .forEach { link ->
                into.telnetConfigIdentities.put(link.idInDatabase, link)
                addIdentity(link.identityId, into, snapshot)
            }
    }

    private fun addIdentity(identityId: Long, into: GroupsSnapshot, snapshot: GroupsSnapshot) {
        // Identities missing from the snapshot are skipped.
        snapshot.identities.get(identityId)?.let { into.identities.put(identityId, it) }
    }

    /** Drops from [collected] the tags, proxies and identities still used by shared items outside it. */
    private fun keepSharedInUse(collected: GroupsSnapshot, snapshot: GroupsSnapshot) {
        // Each loop removes from collected whatever a shared row outside collected still points
        // at, so store leaves that item shared. Example: tag 4 is linked to the host being
        // unshared and also to a shared host elsewhere. The outside link is not in
        // collected.tagHosts, so tag 4 is removed and stays shared.
        for (index in 0 until snapshot.tagHosts.size()) {
            val link = snapshot.tagHosts.valueAt(index)
            if (link.isShared && collected.tagHosts.indexOfKey(link.idInDatabase) < 0) collected.tags.remove(link.tagId)
        }
        for (index in 0 until snapshot.sshConfigIdentities.size()) {
            val link = snapshot.sshConfigIdentities.valueAt(index)
            if (link.isShared && collected.sshConfigIdentities.indexOfKey(link.idInDatabase) < 0) collected.identities.remove(link.identityId)
        }
        for (index in 0 until snapshot.telnetConfigIdentities.size()) {
            val link = snapshot.telnetConfigIdentities.valueAt(index)
            if (link.isShared && collected.telnetConfigIdentities.indexOfKey(link.idInDatabase) < 0) collected.identities.remove(link.identityId)
        }
        for (index in 0 until snapshot.sshConfigs.size()) {
            val config = snapshot.sshConfigs.valueAt(index)
            if (config.isShared && collected.sshConfigs.indexOfKey(config.idInDatabase) < 0) config.proxyId?.let { collected.proxies.remove(it) }
        }
        // This loop must run after the ssh config loop. A proxy removed there is no longer in
        // collected.proxies, so if it is shared, its identity is removed as well and stays shared
        // too.
        for (index in 0 until snapshot.proxies.size()) {
            val proxy = snapshot.proxies.valueAt(index)
            if (proxy.isShared && collected.proxies.indexOfKey(proxy.idInDatabase) < 0) proxy.identityId?.let { collected.identities.remove(it) }
        }
    }

    private fun sharedOnly(snapshot: GroupsSnapshot): GroupsSnapshot {
        val shared = GroupsSnapshot()
        copyShared(snapshot.groups, shared.groups)
        copyShared(snapshot.hosts, shared.hosts)
        copyShared(snapshot.sshConfigs, shared.sshConfigs)
        copyShared(snapshot.telnetConfigs, shared.telnetConfigs)
        copyShared(snapshot.identities, shared.identities)
        copyShared(snapshot.sshConfigIdentities, shared.sshConfigIdentities)
        copyShared(snapshot.telnetConfigIdentities, shared.telnetConfigIdentities)
        copyShared(snapshot.proxies, shared.proxies)
        copyShared(snapshot.tags, shared.tags)
        copyShared(snapshot.tagHosts, shared.tagHosts)
        copyShared(snapshot.chainHosts, shared.chainHosts)
        return shared
    }

    private fun store(items: GroupsSnapshot, shared: Boolean) {
        val locator = ServiceLocator.getInstance()
        // Each table goes through its own API adapter with the same target flag.
        store(locator.groupApi, items.groups, shared)
        store(locator.hostsApi, items.hosts, shared)
        store(locator.sshConfigApi, items.sshConfigs, shared)
        store(locator.telnetConfigApi, items.telnetConfigs, shared)
        store(locator.identityApi, items.identities, shared)
        store(locator.sshConfigIdentityApi, items.sshConfigIdentities, shared)
        store(locator.telnetConfigIdentityApi, items.telnetConfigIdentities, shared)
        store(locator.proxyApi, items.proxies, shared)
        store(locator.tagApi, items.tags, shared)
        store(locator.tagHostApi, items.tagHosts, shared)
        store(locator.chainHostApi, items.chainHosts, shared)
    }

    private fun <T : SyncableModel> store(api: ApiAdapterAbstract<T>, items: LongSparseArray<T>, shared: Boolean) {
        for (index in 0 until items.size()) {
            val item = items.valueAt(index)
            // Only items whose flag changes are written, so calling store twice with the same flag
            // writes nothing the second time.
            if (item.isShared != shared) {
                item.isShared = shared
                api.putItem(item)
            }
        }
    }

    private fun <T : SyncableModel> read(adapter: DbAdapterAbstract<T>, into: LongSparseArray<T>) {
        // put replaces a model on a repeated id, so the last row read with that id wins.
        for (item in adapter.itemListWhichNotDeleted) {
            into.put(item.idInDatabase, item)
        }
    }

    private fun <T : SyncableModel> copyShared(from: LongSparseArray<T>, to: LongSparseArray<T>) {
        for (index in 0 until from.size()) {
            val item = from.valueAt(index)
            // Keys stay the local ids, so the result lines up with the snapshot it came from.
            if (item.isShared) to.put(item.idInDatabase, item)
        }
    }

    private fun <T : SyncableModel> removeAll(adapter: DbAdapterAbstract<T>, items: LongSparseArray<T>) {
        for (index in 0 until items.size()) {
            // keyAt gives the local id under which read or copyShared stored the row.
            adapter.removeItemByLocalId(items.keyAt(index))
        }
    }
}
