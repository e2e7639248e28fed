/*
 * Pushes one boolean to the markTableAsUpdateFailed method of twelve table adapters, running all
 * the calls on an injected dispatcher. The repo holds no state of its own: each call of
 * invalidateSyncDB goes to the adapters in a fixed order and returns once all of them have run.
 */
package com.server.auditor.ssh.client.app.repo

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Each adapter is injected rather than created here, so callers decide which instances are used.
 * The dispatcher is also injected, which lets tests supply their own.
 */
class InvalidateSyncDBRepo(
    private val ioDispatcher: CoroutineDispatcher,
    private val groupDBAdapter: GroupDBAdapter,
    private val hostDBAdapter: HostsDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val portKnockingDBAdapter: PortKnockingDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter,
) {
    /**
     * The same isFailed value reaches every adapter. With false, all twelve receive false; no
     * table is skipped because of the value.
     */
    suspend fun invalidateSyncDB(isFailed: Boolean) {
        // withContext suspends the caller until the whole block finishes on ioDispatcher. If one
        // call throws, the calls after it do not run, and the exception propagates to the caller.
        withContext(ioDispatcher) {
            groupDBAdapter.markTableAsUpdateFailed(isFailed)
            hostDBAdapter.markTableAsUpdateFailed(isFailed)
            sshConfigDBAdapter.markTableAsUpdateFailed(isFailed)
            identityDBAdapter.markTableAsUpdateFailed(isFailed)
            sshKeyDBAdapter.markTableAsUpdateFailed(isFailed)
            proxyDBAdapter.markTableAsUpdateFailed(isFailed)
            snippetDBAdapter.markTableAsUpdateFailed(isFailed)
            portKnockingDBAdapter.markTableAsUpdateFailed(isFailed)
            pfRulesDBAdapter.markTableAsUpdateFailed(isFailed)
            tagDBAdapter.markTableAsUpdateFailed(isFailed)
            knownHostsDBAdapter.markTableAsUpdateFailed(isFailed)
            telnetConfigDBAdapter.markTableAsUpdateFailed(isFailed)
        }
    }
}
