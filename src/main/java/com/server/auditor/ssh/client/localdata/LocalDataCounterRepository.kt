/*
 * Counts the rows held in local storage by adding up counts from eleven database adapters on an
 * injected IO dispatcher. Ten adapters are each asked for a count with the same status condition.
 * Last connections are counted instead by taking the size of their full list. All the work is done
 * by the single suspend method, and callers get one total with no per-table breakdown.
 */
package com.server.auditor.ssh.client.localdata

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Holds only injected collaborators and no mutable state, so count() can be called repeatedly,
 * each call reading the tables afresh.
 */
class LocalDataCounterRepository(
    private val ioDispatcher: CoroutineDispatcher,
    private val groupDBAdapter: GroupDBAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val tagHostDBAdapter: TagHostDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    private val lastConnectionDBAdapter: LastConnectionDBAdapter,
) {

    // Sum of active items across all local tables plus every stored last connection
    suspend fun count(): Int = withContext(ioDispatcher) {
        // The calls run one after another on ioDispatcher, and their results are summed as plain
        // Int addition. Example: 2 matching groups, 5 hosts and 3 keys, with nothing else
        // matching, plus 4 last connections, give 14. Last connections skip the status filter, so
        // every stored one counts, and the whole list is loaded just to read its size.
        return@withContext (groupDBAdapter.getItemCount("status=1")
                + hostsDBAdapter.getItemCount("status=1")
                + knownHostsDBAdapter.getItemCount("status=1")
                + pfRulesDBAdapter.getItemCount("status=1")
                + sshConfigDBAdapter.getItemCount("status=1")
                + identityDBAdapter.getItemCount("status=1")
                + sshKeyDBAdapter.getItemCount("status=1")
                + tagDBAdapter.getItemCount("status=1")
                + tagHostDBAdapter.getItemCount("status=1")
                + telnetConfigDBAdapter.getItemCount("status=1")
                + lastConnectionDBAdapter.fullItemsList.size)
    }

    companion object
}
