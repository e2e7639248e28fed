/*
 * Zero-argument factory for the SyncManager cached by ProviderHolder.syncManager(). It first
 * builds an encryptor chain, then ten new per-entity converters, then fetches eleven database
 * adapters from the ServiceLocator singleton, and passes all twenty-two objects to the SyncManager
 * constructor. Every adapter is null-checked as it is fetched, so creation aborts at the first
 * missing one, before the SyncManager exists.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repo.SyncManager;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.encryption.ApiKeyRequestFactory;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SyncManagerFactory extends Lambda<SyncManager> implements Function0<SyncManager> {
    public static final SyncManagerFactory INSTANCE = new SyncManagerFactory();

    SyncManagerFactory() {
        super(0);
    }

    @Override
    public final SyncManager invoke() {
        // Built bottom-up: the helper feeds the key-request factory, which feeds the encryptor.
        EncryptionHelper encryptionHelper = new EncryptionHelper();
        ApiKeyRequestFactory apiKeyRequestFactory = new ApiKeyRequestFactory(encryptionHelper);
        // Read once at construction. Since ProviderHolder caches the result, changing the
        // encryption setting later does not reach an already created SyncManager.
        boolean isEncryptionEnabled = AppSettings.getInstance().isEncryptionEnabled();
        Encryptor encryptor = new Encryptor(apiKeyRequestFactory, isEncryptionEnabled);
        // A fresh converter per entity kind; their order (SSH key, identity, host, rule, group,
        // tag, snippet, port knocking, known host, proxy) mirrors the order of the first ten
        // adapters fetched below.
        ChangePasswordConverters.SshKeyConverter sshKeyConverter = new ChangePasswordConverters.SshKeyConverter();
        ChangePasswordConverters.IdentityConverter identityConverter = new ChangePasswordConverters.IdentityConverter();
        ChangePasswordConverters.HostConverter hostConverter = new ChangePasswordConverters.HostConverter();
        ChangePasswordConverters.RuleConverter ruleConverter = new ChangePasswordConverters.RuleConverter();
        ChangePasswordConverters.GroupConverter groupConverter = new ChangePasswordConverters.GroupConverter();
        ChangePasswordConverters.TagConverter tagConverter = new ChangePasswordConverters.TagConverter();
        ChangePasswordConverters.SnippetConverter snippetConverter = new ChangePasswordConverters.SnippetConverter();
        ChangePasswordConverters.PortKnockingConverter portKnockingConverter = new ChangePasswordConverters.PortKnockingConverter();
        ChangePasswordConverters.KnownHostConverter knownHostConverter = new ChangePasswordConverters.KnownHostConverter();
        ChangePasswordConverters.ProxyConverter proxyConverter = new ChangePasswordConverters.ProxyConverter();
        SshKeyDBAdapter sshKeyDBAdapter = ServiceLocator.getInstance().getSshKeyDb();
        // The string only becomes the exception message if the adapter is null.
        Intrinsics.checkNotNullExpressionValue(sshKeyDBAdapter, "getInstance().sshKeyDBAdapter");
        IdentityDBAdapter identityDBAdapter = ServiceLocator.getInstance().getIdentityDb();
        Intrinsics.checkNotNullExpressionValue(identityDBAdapter, "getInstance().identityDBAdapter");
        HostsDBAdapter hostsDBAdapter = ServiceLocator.getInstance().getHostsDb();
        Intrinsics.checkNotNullExpressionValue(hostsDBAdapter, "getInstance().hostDBAdapter");
        PFRulesDBAdapter pfRulesDBAdapter = ServiceLocator.getInstance().getPfRulesDb();
        Intrinsics.checkNotNullExpressionValue(pfRulesDBAdapter, "getInstance().pfRulesDBAdapter");
        GroupDBAdapter groupDBAdapter = ServiceLocator.getInstance().getGroupDb();
        Intrinsics.checkNotNullExpressionValue(groupDBAdapter, "getInstance().groupDBAdapter");
        TagDBAdapter tagDBAdapter = ServiceLocator.getInstance().getTagDb();
        Intrinsics.checkNotNullExpressionValue(tagDBAdapter, "getInstance().tagDBAdapter");
        SnippetDBAdapter snippetDBAdapter = ServiceLocator.getInstance().getSnippetDb();
        Intrinsics.checkNotNullExpressionValue(snippetDBAdapter, "getInstance().snippetDBAdapter");
        PortKnockingDBAdapter portKnockingDBAdapter = ServiceLocator.getInstance().getPortKnockingDb();
        Intrinsics.checkNotNullExpressionValue(portKnockingDBAdapter, "getInstance().portKnockingDBAdapter");
        KnownHostsDBAdapter knownHostsDBAdapter = ServiceLocator.getInstance().getKnownHostsDb();
        Intrinsics.checkNotNullExpressionValue(knownHostsDBAdapter, "getInstance().knownHostsDBAdapter");
        ProxyDBAdapter proxyDBAdapter = ServiceLocator.getInstance().getProxyDb();
        Intrinsics.checkNotNullExpressionValue(proxyDBAdapter, "getInstance().proxyDBAdapter");
        // The SSH config adapter is fetched last and has no matching converter above.
        SshConfigDBAdapter sshConfigDBAdapter = ServiceLocator.getInstance().getSshConfigDb();
        Intrinsics.checkNotNullExpressionValue(sshConfigDBAdapter, "getInstance().sshConfigDBAdapter");
        // Positional arguments: the encryptor, then the ten converters, then the eleven adapters,
        // each group in the order built above. A new entity needs both its converter and its
        // adapter inserted at the matching positions.
        return new SyncManager(encryptor, sshKeyConverter, identityConverter, hostConverter, ruleConverter, groupConverter, tagConverter, snippetConverter, portKnockingConverter, knownHostConverter, proxyConverter, sshKeyDBAdapter, identityDBAdapter, hostsDBAdapter, pfRulesDBAdapter, groupDBAdapter, tagDBAdapter, snippetDBAdapter, portKnockingDBAdapter, knownHostsDBAdapter, proxyDBAdapter, sshConfigDBAdapter);
    }
}
