/*
 * Zero-argument factory for the UpdatedAtSynchronizer behind ProviderHolder.localDataSource(). It
 * pulls fifteen database adapters, one per stored entity kind, from the ServiceLocator singleton,
 * null-checks each one as it is fetched, and passes them with the shared IO dispatcher to the
 * synchronizer's constructor. Because the whole object is built in one go, the ServiceLocator must
 * already hold every adapter when the lazy is first read.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.UpdatedAtSynchronizer;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LocalDataSourceFactory extends Lambda<UpdatedAtSynchronizer> implements Function0<UpdatedAtSynchronizer> {
    public static final LocalDataSourceFactory INSTANCE = new LocalDataSourceFactory();

    LocalDataSourceFactory() {
        super(0);
    }

    @Override
    public final UpdatedAtSynchronizer invoke() {
        // Each adapter is fetched through a fresh getInstance() call and checked right away, so
        // the first missing adapter aborts creation before any later ones are fetched.
        GroupDBAdapter groupDBAdapter = ServiceLocator.getInstance().getGroupDb();
        // The text passed here only becomes the exception message; it names a property that
        // differs from the getter actually called.
        Intrinsics.checkNotNullExpressionValue(groupDBAdapter, "getInstance().groupDBAdapter");
        SshConfigDBAdapter sshConfigDBAdapter = ServiceLocator.getInstance().getSshConfigDb();
        Intrinsics.checkNotNullExpressionValue(sshConfigDBAdapter, "getInstance().sshConfigDBAdapter");
        TelnetConfigDBAdapter telnetConfigDBAdapter = ServiceLocator.getInstance().getTelnetConfigDb();
        Intrinsics.checkNotNullExpressionValue(telnetConfigDBAdapter, "getInstance().telnetConfigDBAdapter");
        HostsDBAdapter hostsDBAdapter = ServiceLocator.getInstance().getHostsDb();
        Intrinsics.checkNotNullExpressionValue(hostsDBAdapter, "getInstance().hostDBAdapter");
        IdentityDBAdapter identityDBAdapter = ServiceLocator.getInstance().getIdentityDb();
        Intrinsics.checkNotNullExpressionValue(identityDBAdapter, "getInstance().identityDBAdapter");
        PFRulesDBAdapter pfRulesDBAdapter = ServiceLocator.getInstance().getPfRulesDb();
        Intrinsics.checkNotNullExpressionValue(pfRulesDBAdapter, "getInstance().pfRulesDBAdapter");
        TagDBAdapter tagDBAdapter = ServiceLocator.getInstance().getTagDb();
        Intrinsics.checkNotNullExpressionValue(tagDBAdapter, "getInstance().tagDBAdapter");
        TagHostDBAdapter tagHostDBAdapter = ServiceLocator.getInstance().getTagHostDb();
        Intrinsics.checkNotNullExpressionValue(tagHostDBAdapter, "getInstance().tagHostDBAdapter");
        SnippetHostDBAdapter snippetHostDBAdapter = ServiceLocator.getInstance().getSnippetHostDb();
        Intrinsics.checkNotNullExpressionValue(snippetHostDBAdapter, "getInstance().snippetHostDBAdapter");
        ProxyDBAdapter proxyDBAdapter = ServiceLocator.getInstance().getProxyDb();
        Intrinsics.checkNotNullExpressionValue(proxyDBAdapter, "getInstance().proxyDBAdapter");
        PortKnockingDBAdapter portKnockingDBAdapter = ServiceLocator.getInstance().getPortKnockingDb();
        Intrinsics.checkNotNullExpressionValue(portKnockingDBAdapter, "getInstance().portKnockingDBAdapter");
        SnippetDBAdapter snippetDBAdapter = ServiceLocator.getInstance().getSnippetDb();
        Intrinsics.checkNotNullExpressionValue(snippetDBAdapter, "getInstance().snippetDBAdapter");
        KnownHostsDBAdapter knownHostsDBAdapter = ServiceLocator.getInstance().getKnownHostsDb();
        Intrinsics.checkNotNullExpressionValue(knownHostsDBAdapter, "getInstance().knownHostsDBAdapter");
        ChainHostsDBAdapter chainHostsDBAdapter = ServiceLocator.getInstance().getChainHostsDb();
        Intrinsics.checkNotNullExpressionValue(chainHostsDBAdapter, "getInstance().chainHostsDBAdapter");
        // The SSH key adapter is fetched last here, while SyncManagerFactory fetches it first;
        // only the constructor's parameter order matters.
        SshKeyDBAdapter sshKeyDBAdapter = ServiceLocator.getInstance().getSshKeyDb();
        Intrinsics.checkNotNullExpressionValue(sshKeyDBAdapter, "getInstance().sshKeyDBAdapter");
        Dispatchers dispatchers = Dispatchers.INSTANCE;
        // Dispatchers.IO is the library's shared pool for blocking work, unlike the private
        // one-thread executor that IoExecutorFactory builds.
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // Arguments are positional: group, SSH config, telnet config, hosts, identity,
        // port-forwarding rules, tag, tag-host, snippet-host, proxy, port knocking, snippet, known
        // hosts, chain hosts, SSH key, then the dispatcher. Adding an adapter means inserting it
        // at the matching constructor position.
        return new UpdatedAtSynchronizer(groupDBAdapter, sshConfigDBAdapter, telnetConfigDBAdapter, hostsDBAdapter, identityDBAdapter, pfRulesDBAdapter, tagDBAdapter, tagHostDBAdapter, snippetHostDBAdapter, proxyDBAdapter, portKnockingDBAdapter, snippetDBAdapter, knownHostsDBAdapter, chainHostsDBAdapter, sshKeyDBAdapter, dispatcher);
    }
}
