/*
 * Builds each local database adapter, sync API adapter, bulk sync adapter and repository that the
 * app uses, and keeps one shared copy of each inside a single process-wide instance. Every getter
 * checks its field, constructs the object on the first call and returns that same object
 * afterwards. Getters call one another for dependencies, so asking for one bulk adapter can create
 * several database adapters as a side effect; all database adapters sit on one ContentResolver
 * taken from the application context. The instance also caches the device token and app version
 * name, and offers helpers for a known-hosts text file. resetInstance discards every cached object
 * at once, and the next getInstance starts again from empty fields.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.interactors.subscription.SubscriptionUpdater;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.repositories.GroupDBRepository;
import com.server.auditor.ssh.client.repositories.HostLoader;
import com.server.auditor.ssh.client.repositories.SnippetRepository;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChainHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PortKnockingApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ProxyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.ContentPatcher;
import com.server.auditor.ssh.client.synchronization.api.converters.GroupBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.HostBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.IdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.KnownHostBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.MultiKeyBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.PortForwardingBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.PortKnockingBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.ProxyBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SnippetBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SshConfigBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SshConfigIdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SshKeyBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.TagBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.TelnetConfigBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.TelnetConfigIdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import kotlinx.coroutines.Dispatchers;

/**
 * Every cached field below starts null and is filled only by its own getter on first use. Nothing
 * is cleared one field at a time; the only way to rebuild objects is to drop the whole instance
 * through resetInstance.
 */
public class ServiceLocator {

    /**
     * Set by getInstance and cleared by resetInstance. It is the only static state apart from the
     * static clearKnownHostsFile helper, which reaches the instance through getInstance.
     */
    private static volatile ServiceLocator instance = null;

    /**
     * Captured once when the instance is constructed, so the context present at the first
     * getInstance call is used for resources, the content resolver, the package lookup, the cache
     * directory and the sync helper until the instance is reset.
     */
    private final Context appContext = TermiusApplication.getAppContext();
    /**
     * Filled from appContext by getResources on first use.
     */
    private Resources resources;
    /**
     * Filled from appContext by getContentResolver. Every database adapter getter goes through
     * that method, so all adapters built by one instance share this resolver.
     */
    private ContentResolver contentResolver;

    /**
     * Cached by getVersionName after one package manager lookup.
     */
    private String versionName;
    /**
     * In-memory copy of the stored token. A reset clears this copy, but the value persisted in
     * key-value storage stays and is read back by the next instance.
     */
    private String deviceToken;

    /**
     * Database adapters. Each is constructed over the shared ContentResolver by its getter, and
     * the API, bulk and repository getters reuse these same objects.
     */
    private GroupDBAdapter groupDb;
    private HostsDBAdapter hostsDb;
    private TagDBAdapter tagDb;
    private TagHostDBAdapter tagHostDb;
    private IdentityDBAdapter identityDb;
    private SshKeyDBAdapter sshKeyDb;
    private KnownHostsDBAdapter knownHostsDb;
    private LastConnectionDBAdapter lastConnectionDb;
    private LocalConfigDBAdapter localConfigDb;
    private SshConfigDBAdapter sshConfigDb;
    private SshConfigIdentityDBAdapter sshConfigIdentityDb;
    private SnippetHostDBAdapter snippetHostDb;
    private TelnetConfigDBAdapter telnetConfigDb;
    private TelnetConfigIdentityDBAdapter telnetConfigIdentityDb;
    private SnippetDBAdapter snippetDb;
    private PFRulesDBAdapter pfRulesDb;
    private LastConnectionCacheDBAdapter lastConnectionCacheDb;
    private ProxyDBAdapter proxyDb;
    private PortKnockingDBAdapter portKnockingDb;
    private CompletionDBAdapter completionDb;
    private ShortcutsTrainDBAdapter shortcutsTrainDb;
    private MultiKeyDBAdapter multiKeyDb;
    private ChainHostsDBAdapter chainHostsDb;

    /**
     * Per-entity API adapters. Most wrap the single matching database adapter; the history adapter
     * takes both last-connection adapters.
     */
    private HostsApiAdapter hostsApi;
    private SshKeyApiAdapter sshKeyApi;
    private PFApiAdapter pfApi;
    private SshConfigApiAdapter sshConfigApi;
    private IdentityApiAdapter identityApi;
    private TelnetConfigApiAdapter telnetConfigApi;
    private SnippetApiAdapter snippetApi;
    private PortKnockingApiAdapter portKnockingApi;
    private GroupApiAdapter groupApi;
    private TagApiAdapter tagApi;
    private TagHostApiAdapter tagHostApi;
    private SshConfigIdentityApiAdapter sshConfigIdentityApi;
    private TelnetConfigIdentityApiAdapter telnetConfigIdentityApi;
    private SnippetHostApiAdapter snippetHostApi;
    private KnownHostsApiAdapter knownHostsApi;
    private ProxyApiAdapter proxyApi;
    private HistoryApiAdapter historyApi;
    private ChainHostApiAdapter chainHostApi;
    private MultiKeyApiAdapter multiKeyApi;

    /**
     * Bulk sync adapters. hostBulkApi is declared with its subclass type, while the snippet-host
     * and tag-host fields hold subclass instances behind the generic BulkApiAdapter type.
     */
    private HostBulkApiAdapter hostBulkApi;
    private BulkApiAdapter<SshKeyBulk, SshKeyDBModel> sshKeyBulkApi;
    private BulkApiAdapter<RuleBulk, RuleDBModel> pfRuleBulkApi;
    private BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> telnetConfigBulkApi;
    private BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> sshConfigBulkApi;
    private BulkApiAdapter<ProxyBulk, ProxyDBModel> proxyBulkApi;
    private BulkApiAdapter<IdentityBulk, IdentityDBModel> identityBulkApi;
    private BulkApiAdapter<SnippetBulk, SnippetDBModel> snippetBulkApi;
    private BulkApiAdapter<PortKnockingBulk, PortKnockingDBModel> portKnockingBulkApi;
    private BulkApiAdapter<GroupBulk, GroupDBModel> groupBulkApi;
    private BulkApiAdapter<TagBulk, TagDBModel> tagBulkApi;
    private BulkApiAdapter<TagHostBulk, TagHostDBModel> tagHostBulkApi;
    private BulkApiAdapter<SshConfigIdentityBulk, SshConfigIdentityDBModel> sshConfigIdentityBulkApi;
    private BulkApiAdapter<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel> telnetConfigIdentityBulkApi;
    private BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> snippetHostBulkApi;
    private BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> knownHostsBulkApi;
    private BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> chainHostBulkApi;
    private BulkApiAdapter<MultiKeyBulk, MultiKeyDBModel> multiKeyBulkApi;

    /**
     * One helper built from appContext. It is shared by getSyncServiceHelper, the two alias
     * getters near the end of the class and every SubscriptionUpdater that getSubscriptionApi
     * creates.
     */
    private SyncServiceHelper syncServiceHelper;

    /**
     * The field names here differ from their types. Each repository is created by the getter of
     * the same field name and is also returned by an alias getter at the end of the class.
     */
    private GroupDBRepository syncWorker;
    private HostLoader syncManager;
    private HostSyncBase syncProgress;
    private SnippetRepository snippetSync;

    /**
     * Private, so instances come only from getInstance.
     */
    private ServiceLocator() {
        //empty  constructor
    }

    /**
     * Returns the cached instance, creating it on the first call. After resetInstance the next
     * call builds a fresh instance whose caches are all empty, and it captures the application
     * context again.
     */
    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /** Drops the instance and the adapters it holds; the next getInstance() builds them anew. */
    public static void resetInstance() {
        // References that callers already obtained stay valid for those callers. Later getInstance
        // calls simply stop handing them out and build new objects instead.
        instance = null;
    }

    public LastConnectionDBAdapter getLastConnectionDb() {
        if (lastConnectionDb == null) {
            // Like every database adapter getter, this goes through getContentResolver, so the
            // resolver is fetched at most once per instance.
            lastConnectionDb = new LastConnectionDBAdapter(getContentResolver());
        }

        return lastConnectionDb;
    }

    public LocalConfigDBAdapter getLocalConfigDb() {
        if (localConfigDb == null) {
            localConfigDb = new LocalConfigDBAdapter(getContentResolver());
        }

        return localConfigDb;
    }

    public MultiKeyApiAdapter getMultiKeyApi() {
        if (multiKeyApi == null) {
            // Built over the multi-key database adapter, which getMultiKeyDb creates first if it
            // is still missing.
            multiKeyApi = new MultiKeyApiAdapter(getMultiKeyDb());
        }

        return multiKeyApi;
    }

    public BulkApiAdapter<MultiKeyBulk, MultiKeyDBModel> getMultiKeyBulkApi() {
        if (multiKeyBulkApi == null) {
            // A fresh ContentPatcher over the app-wide Gson is built only here, on the first call.
            // Later calls return the cached adapter together with its creator.
            MultiKeyBulkCreator creator = new MultiKeyBulkCreator(
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            // The single creator fills both creator slots of the adapter. The chain-host,
            // snippet-host and tag-host adapters instead receive two different creator objects.
            multiKeyBulkApi = new BulkApiAdapter<>(
                    getMultiKeyDb(),
                    creator,
                    creator
            );
        }

        return multiKeyBulkApi;
    }

    public MultiKeyDBAdapter getMultiKeyDb() {
        if (multiKeyDb == null) {
            multiKeyDb = new MultiKeyDBAdapter(getContentResolver());
        }

        return multiKeyDb;
    }

    public BulkApiAdapter<RuleBulk, RuleDBModel> getPortForwardingBulkApi() {
        if (pfRuleBulkApi == null) {
            // This creator also receives the hosts database adapter, so the first call here
            // creates that adapter as well if it does not exist yet.
            PortForwardingBulkCreator creator = new PortForwardingBulkCreator(
                    getHostsDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            // The generic arguments are spelled out here, while other getters use the diamond
            // operator; the resulting type is the same either way.
            pfRuleBulkApi = new BulkApiAdapter<RuleBulk, RuleDBModel>(
                    getPfRulesDb(),
                    creator,
                    creator
            );
        }

        return pfRuleBulkApi;
    }

    public PFApiAdapter getPfApi() {
        if (pfApi == null) {
            // Shares the rules database adapter with getPortForwardingBulkApi, so both wrap the
            // same object.
            pfApi = new PFApiAdapter(getPfRulesDb());
        }

        return pfApi;
    }

    public PFRulesDBAdapter getPfRulesDb() {
        if (pfRulesDb == null) {
            pfRulesDb = new PFRulesDBAdapter(getContentResolver());
        }

        return pfRulesDb;
    }

    public PortKnockingApiAdapter getPortKnockingApi() {
        if (portKnockingApi == null) {
            portKnockingApi = new PortKnockingApiAdapter(getPortKnockingDb());
        }

        return portKnockingApi;
    }

    public BulkApiAdapter<PortKnockingBulk, PortKnockingDBModel> getPortKnockingBulkApi() {
        if (portKnockingBulkApi == null) {
            // Like the port-forwarding creator, this one receives the hosts adapter alongside the
            // settings and patcher.
            PortKnockingBulkCreator creator = new PortKnockingBulkCreator(
                    getHostsDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            portKnockingBulkApi = new BulkApiAdapter<>(
                    getPortKnockingDb(),
                    creator,
                    creator
            );
        }

        return portKnockingBulkApi;
    }

    public PortKnockingDBAdapter getPortKnockingDb() {
        if (portKnockingDb == null) {
            portKnockingDb = new PortKnockingDBAdapter(getContentResolver());
        }

        return portKnockingDb;
    }

    public ProxyApiAdapter getProxyApi() {
        if (proxyApi == null) {
            proxyApi = new ProxyApiAdapter(getProxyDb());
        }

        return proxyApi;
    }

    public BulkApiAdapter<ProxyBulk, ProxyDBModel> getProxyBulkApi() {
        if (proxyBulkApi == null) {
            // This creator also receives the identity database adapter and a reference to the
            // static SyncServiceHelper.isIdentitySynced method. Because the method is static,
            // building the creator does not construct a SyncServiceHelper.
            ProxyBulkCreator creator = new ProxyBulkCreator(
                    getIdentityDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson()),
                    SyncServiceHelper::isIdentitySynced
            );
            // Stores proxy rows through the same ProxyDBAdapter that getProxyApi wraps.
            proxyBulkApi = new BulkApiAdapter<ProxyBulk, ProxyDBModel>(
                    getProxyDb(),
                    creator,
                    creator
            );
        }

        return proxyBulkApi;
    }

    public ProxyDBAdapter getProxyDb() {
        if (proxyDb == null) {
            proxyDb = new ProxyDBAdapter(getContentResolver());
        }

        return proxyDb;
    }

    public Resources getResources() {
        if (resources == null) {
            // Read from the application context once and then reused.
            resources = appContext.getResources();
        }

        return resources;
    }

    public ShortcutsTrainDBAdapter getShortcutsTrainDb() {
        if (shortcutsTrainDb == null) {
            // Built the same way as the other database adapters, over the shared resolver.
            shortcutsTrainDb = new ShortcutsTrainDBAdapter(getContentResolver());
        }

        return shortcutsTrainDb;
    }

    public SnippetApiAdapter getSnippetApi() {
        if (snippetApi == null) {
            // Shares the snippet database adapter with the bulk adapter, the SSH config creator
            // and the snippet repository.
            snippetApi = new SnippetApiAdapter(getSnippetDb());
        }

        return snippetApi;
    }

    public BulkApiAdapter<SnippetBulk, SnippetDBModel> getSnippetBulkApi() {
        if (snippetBulkApi == null) {
            // The snippet creator needs only the settings and a patcher; it takes no other
            // database adapter.
            SnippetBulkCreator creator = new SnippetBulkCreator(
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            snippetBulkApi = new BulkApiAdapter<SnippetBulk, SnippetDBModel>(
                    getSnippetDb(),
                    creator,
                    creator
            );
        }

        return snippetBulkApi;
    }

    public SnippetDBAdapter getSnippetDb() {
        if (snippetDb == null) {
            snippetDb = new SnippetDBAdapter(getContentResolver());
        }

        return snippetDb;
    }

    public SnippetRepository getSnippetSync() {
        if (snippetSync == null) {
            // getInstance() returns the current singleton, which is this object unless
            // resetInstance ran after the caller got its reference. In that case the adapters
            // passed in come from the newer instance, while the repository is cached on this one.
            snippetSync = new SnippetRepository(getInstance().getSnippetDb(),
                    getInstance().getSnippetApi());
        }
        return snippetSync;
    }

    public SnippetHostApiAdapter getSnippetHostApi() {
        if (snippetHostApi == null) {
            snippetHostApi = new SnippetHostApiAdapter(getSnippetHostDb());
        }

        return snippetHostApi;
    }

    public BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> getSnippetHostBulkApi() {
        if (snippetHostBulkApi == null) {
            // The subclass adapter also takes the hosts adapter, together with separate static
            // local and remote creators, instead of one shared creator object.
            snippetHostBulkApi = new SnippetHostBulkApiAdapter(
                    getSnippetHostDb(),
                    getHostsDb(),
                    SnippetHostBulkLocal.BULK_CREATOR,
                    SnippetHostBulkRemote.BULK_CREATOR
            );

        }

        return snippetHostBulkApi;
    }

    public SnippetHostDBAdapter getSnippetHostDb() {
        if (snippetHostDb == null) {
            snippetHostDb = new SnippetHostDBAdapter(getContentResolver());
        }

        return snippetHostDb;
    }

    public SshConfigApiAdapter getSshConfigApi() {
        if (sshConfigApi == null) {
            // Wraps the SSH config database adapter, the same object shared with the group, host
            // and identity-link creators.
            sshConfigApi = new SshConfigApiAdapter(getSshConfigDb());
        }

        return sshConfigApi;
    }

    public BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> getSshConfigBulkApi() {
        if (sshConfigBulkApi == null) {
            // The SSH config creator also takes the proxy and snippet database adapters, so the
            // first call creates both of them if needed.
            SshConfigBulkCreator creator = new SshConfigBulkCreator(
                    getProxyDb(),
                    getSnippetDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            sshConfigBulkApi = new BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel>(
                    getSshConfigDb(),
                    creator,
                    creator
            );
        }

        return sshConfigBulkApi;
    }

    public SshConfigDBAdapter getSshConfigDb() {
        if (sshConfigDb == null) {
            sshConfigDb = new SshConfigDBAdapter(getContentResolver());
        }

        return sshConfigDb;
    }

    public SshConfigIdentityApiAdapter getSshConfigIdentityApi() {
        if (sshConfigIdentityApi == null) {
            // Wraps the table that links SSH configs to identities.
            sshConfigIdentityApi = new SshConfigIdentityApiAdapter(getSshConfigIdentityDb());
        }

        return sshConfigIdentityApi;
    }

    public BulkApiAdapter<SshConfigIdentityBulk, SshConfigIdentityDBModel> getSshConfigIdentityBulkApi() {
        if (sshConfigIdentityBulkApi == null) {
            // Unlike most creators, this one gets no settings or patcher. It takes the SSH config
            // and identity adapters plus the static identity-sync check, the same check the proxy
            // creator uses.
            SshConfigIdentityBulkCreator creator = new SshConfigIdentityBulkCreator(
                    getSshConfigDb(),
                    getIdentityDb(),
                    SyncServiceHelper::isIdentitySynced
            );
            // The link table's own adapter is the store here; the SSH config and identity adapters
            // are only inputs to the creator.
            sshConfigIdentityBulkApi = new BulkApiAdapter<>(
                    getSshConfigIdentityDb(),
                    creator,
                    creator
            );
        }

        return sshConfigIdentityBulkApi;
    }

    public ChainHostApiAdapter getChainHostApi() {
        if (chainHostApi == null) {
            // Wraps the chain-hosts database adapter shared with getChainHostBulkApi.
            chainHostApi = new ChainHostApiAdapter(getChainHostsDb());
        }

        return chainHostApi;
    }

    public BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> getChainHostBulkApi() {
        if (chainHostBulkApi == null) {
            // Uses the static BULK_CREATOR constants of the local and remote chain-host bulk
            // types, so no per-instance creator object is built.
            chainHostBulkApi = new BulkApiAdapter<>(
                    getChainHostsDb(),
                    ChainHostBulkLocal.BULK_CREATOR,
                    ChainHostBulkRemote.BULK_CREATOR
            );
        }

        return chainHostBulkApi;
    }

    public SshConfigIdentityDBAdapter getSshConfigIdentityDb() {
        if (sshConfigIdentityDb == null) {
            sshConfigIdentityDb = new SshConfigIdentityDBAdapter(getContentResolver());
        }

        return sshConfigIdentityDb;
    }

    public ChainHostsDBAdapter getChainHostsDb() {
        if (chainHostsDb == null) {
            chainHostsDb = new ChainHostsDBAdapter(getContentResolver());
        }

        return chainHostsDb;
    }

    public BulkApiAdapter<IdentityBulk, IdentityDBModel> getIdentityBulkApi() {
        if (identityBulkApi == null) {
            // The identity creator also receives the SSH key database adapter.
            IdentityBulkCreator creator = new IdentityBulkCreator(
                    getSshKeyDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            // Identity rows are stored through getIdentityDb, the same adapter used by the proxy
            // and the two identity-link creators.
            identityBulkApi = new BulkApiAdapter<>(
                    getIdentityDb(),
                    creator,
                    creator
            );
        }

        return identityBulkApi;
    }

    public CompletionDBAdapter getCompletionDb() {
        if (completionDb == null) {
            // Built the same way as the other database adapters, over the shared resolver.
            completionDb = new CompletionDBAdapter(getContentResolver());
        }

        return completionDb;
    }

    public SshKeyApiAdapter getSshKeyApi() {
        if (sshKeyApi == null) {
            // Shares the SSH key database adapter with the identity creator and the host loader.
            sshKeyApi = new SshKeyApiAdapter(getSshKeyDb());
        }

        return sshKeyApi;
    }

    public ContentResolver getContentResolver() {
        if (contentResolver == null) {
            // Fetched once from the application context, so every database adapter built by this
            // instance uses the same resolver.
            contentResolver = appContext.getContentResolver();
        }

        return contentResolver;
    }

    public BulkApiAdapter<SshKeyBulk, SshKeyDBModel> getSshKeyBulkApi() {
        if (sshKeyBulkApi == null) {
            // The SSH key creator needs only the settings and a patcher.
            SshKeyBulkCreator creator = new SshKeyBulkCreator(
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            sshKeyBulkApi = new BulkApiAdapter<>(
                    getSshKeyDb(),
                    creator,
                    creator
            );
        }

        return sshKeyBulkApi;
    }

    // Loads the stored device token, generating and persisting a random one when none is stored yet.
    public String getDeviceToken() {
        if (deviceToken == null) {
            // Reads the bytes stored under the fixed key, with an empty array as the default, and
            // decodes them as UTF-8. A missing entry therefore yields an empty string rather than
            // null.
            deviceToken = new String(
                    AppSettings.getInstance().getKeyValueStorage().getBytes("6170695F6465766963655F746F6B656E", new byte[0]),
                    kotlin.text.Charsets.UTF_8
            );
            // An empty stored value counts as missing. A random UUID string, 36 characters in the
            // usual hyphenated form, is generated and written back, so later calls and later
            // instances read the same token.
            if (deviceToken.equals("")) {
                deviceToken = UUID.randomUUID().toString();
                // Stored as UTF-8 bytes under the same key, matching the decoding used by the read
                // above.
                AppSettings.getInstance().getKeyValueStorage().putBytes("6170695F6465766963655F746F6B656E", deviceToken.getBytes(kotlin.text.Charsets.UTF_8));
            }
        }
        return deviceToken;
    }

    public SshKeyDBAdapter getSshKeyDb() {
        if (sshKeyDb == null) {
            sshKeyDb = new SshKeyDBAdapter(getContentResolver());
        }

        return sshKeyDb;
    }

    public GroupApiAdapter getGroupApi() {
        if (groupApi == null) {
            // Wraps the group database adapter, also used by the group and host creators and by
            // the group repository.
            groupApi = new GroupApiAdapter(getGroupDb());
        }

        return groupApi;
    }

    public SyncServiceHelper getSyncServiceHelper() {
        if (syncServiceHelper == null) {
            // Receives the application context; the constructor is reached only through this
            // getter.
            syncServiceHelper = new SyncServiceHelper(appContext);
        }

        return syncServiceHelper;
    }

    public BulkApiAdapter<GroupBulk, GroupDBModel> getGroupBulkApi() {
        if (groupBulkApi == null) {
            // The group creator takes the SSH config, telnet config and group adapters. The group
            // adapter is therefore both an input to the creator and the store of the bulk adapter
            // built next.
            GroupBulkCreator creator = new GroupBulkCreator(
                    getSshConfigDb(),
                    getTelnetConfigDb(),
                    getGroupDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            groupBulkApi = new BulkApiAdapter<>(
                    getGroupDb(),
                    creator,
                    creator
            );
        }

        return groupBulkApi;
    }

    public TagApiAdapter getTagApi() {
        if (tagApi == null) {
            // Wraps the tag database adapter shared with getTagBulkApi.
            tagApi = new TagApiAdapter(getTagDb());
        }

        return tagApi;
    }

    public GroupDBAdapter getGroupDb() {
        if (groupDb == null) {
            groupDb = new GroupDBAdapter(getContentResolver());
        }

        return groupDb;
    }

    public BulkApiAdapter<TagBulk, TagDBModel> getTagBulkApi() {
        if (tagBulkApi == null) {
            // The tag creator needs only the settings and a patcher.
            TagBulkCreator creator = new TagBulkCreator(
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            tagBulkApi = new BulkApiAdapter<>(
                    getTagDb(),
                    creator,
                    creator
            );
        }

        return tagBulkApi;
    }

    public GroupDBRepository getSyncWorker() {
        if (syncWorker == null) {
            // Takes the group adapter, group API, hosts adapter and Kotlin's IO dispatcher, read
            // through its Java accessor getIO(). As in getSnippetSync, the dependencies come from
            // the current singleton.
            syncWorker = new GroupDBRepository(
                    getInstance().getGroupDb(),
                    getInstance().getGroupApi(),
                    getInstance().getHostsDb(),
                    Dispatchers.getIO()
            );
        }
        return syncWorker;
    }

    public TagDBAdapter getTagDb() {
        if (tagDb == null) {
            tagDb = new TagDBAdapter(getContentResolver());
        }

        return tagDb;
    }

    public HistoryApiAdapter getHistoryApi() {
        if (historyApi == null) {
            // The only API adapter built over two database adapters: the last-connection cache and
            // the last-connection table.
            historyApi = new HistoryApiAdapter(getLastConnectionCacheDb(), getLastConnectionDb());
        }

        return historyApi;
    }

    public TagHostApiAdapter getTagHostApi() {
        if (tagHostApi == null) {
            // Wraps the tag-host link adapter, also used by the tag-host bulk adapter.
            tagHostApi = new TagHostApiAdapter(getTagHostDb());
        }

        return tagHostApi;
    }

    public BulkApiAdapter<HostBulk, HostDBModel> getHostBulkApi() {
        if (hostBulkApi == null) {
            // Takes the same three adapters and helpers as the group creator, but stores through
            // the hosts adapter.
            HostBulkCreator creator = new HostBulkCreator(
                    getSshConfigDb(),
                    getTelnetConfigDb(),
                    getGroupDb(),
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            // Held in a field of the subclass type and returned as the generic
            // BulkApiAdapter<HostBulk, HostDBModel>.
            hostBulkApi = new HostBulkApiAdapter(
                    getHostsDb(),
                    creator,
                    creator
            );
        }

        return hostBulkApi;
    }

    public BulkApiAdapter<TagHostBulk, TagHostDBModel> getTagHostBulkApi() {
        if (tagHostBulkApi == null) {
            // Like the snippet-host adapter, this subclass takes the hosts adapter and separate
            // local and remote static creators.
            tagHostBulkApi = new TagHostBulkApiAdapter(
                    getTagHostDb(),
                    getHostsDb(),
                    TagHostBulkLocal.BULK_CREATOR,
                    TagHostBulkRemote.BULK_CREATOR
            );

        }

        return tagHostBulkApi;
    }

    public HostsDBAdapter getHostsDb() {
        if (hostsDb == null) {
            // Built once and shared with the host, port-forwarding, port-knocking, snippet-host
            // and tag-host bulk paths and with both repositories that take hosts.
            hostsDb = new HostsDBAdapter(getContentResolver());
        }

        return hostsDb;
    }

    public TagHostDBAdapter getTagHostDb() {
        if (tagHostDb == null) {
            tagHostDb = new TagHostDBAdapter(getContentResolver());
        }

        return tagHostDb;
    }

    public HostLoader getSyncManager() {
        if (syncManager == null) {
            // Takes eleven database adapters, from hosts to snippets. The first call creates any
            // of them that do not exist yet, pulled from the current singleton as in the other
            // repository getters.
            syncManager = new HostLoader(getInstance().getHostsDb(),
                    getInstance().getGroupDb(),
                    getInstance().getLocalConfigDb(),
                    getInstance().getSshConfigDb(),
                    getInstance().getSshConfigIdentityDb(),
                    getInstance().getTelnetConfigDb(),
                    getInstance().getTelnetConfigIdentityDb(),
                    getInstance().getIdentityDb(),
                    getInstance().getSshKeyDb(),
                    getInstance().getProxyDb(),
                    getInstance().getSnippetDb()
            );
        }
        return syncManager;
    }

    public TelnetConfigApiAdapter getTelnetConfigApi() {
        if (telnetConfigApi == null) {
            // Wraps the telnet config database adapter, shared with the group and host creators.
            telnetConfigApi = new TelnetConfigApiAdapter(getTelnetConfigDb());
        }

        return telnetConfigApi;
    }

    public HostSyncBase getSyncProgress(SyncServiceHelper helper) {
        if (syncProgress == null) {
            // The helper argument is used only on the first call. Later calls return the cached
            // HostSyncBase whatever helper they pass, until the instance is reset.
            syncProgress = new HostSyncBase(helper);
        }

        return syncProgress;
    }

    public BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> getTelnetConfigBulkApi() {
        if (telnetConfigBulkApi == null) {
            // The telnet config creator needs only the settings and a patcher, unlike the SSH
            // config creator.
            TelnetConfigBulkCreator creator = new TelnetConfigBulkCreator(
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            telnetConfigBulkApi = new BulkApiAdapter<
                    TelnetConfigBulk,
                    TelnetRemoteConfigDBModel
                    >(
                    getTelnetConfigDb(),
                    creator,
                    creator
            );
        }

        return telnetConfigBulkApi;
    }

    public HostsApiAdapter getHostsApi() {
        if (hostsApi == null) {
            // Wraps the same hosts adapter that getHostsDb caches.
            hostsApi = new HostsApiAdapter(getHostsDb());
        }

        return hostsApi;
    }

    public TelnetConfigDBAdapter getTelnetConfigDb() {
        if (telnetConfigDb == null) {
            telnetConfigDb = new TelnetConfigDBAdapter(getContentResolver());
        }

        return telnetConfigDb;
    }

    public IdentityApiAdapter getIdentityApi() {
        if (identityApi == null) {
            // Wraps the identity database adapter shared with several creators.
            identityApi = new IdentityApiAdapter(getIdentityDb());
        }

        return identityApi;
    }

    public TelnetConfigIdentityApiAdapter getTelnetConfigIdentityApi() {
        if (telnetConfigIdentityApi == null) {
            // Wraps the table that links telnet configs to identities.
            telnetConfigIdentityApi = new TelnetConfigIdentityApiAdapter(getTelnetConfigIdentityDb());
        }

        return telnetConfigIdentityApi;
    }

    public IdentityDBAdapter getIdentityDb() {
        if (identityDb == null) {
            identityDb = new IdentityDBAdapter(getContentResolver());
        }

        return identityDb;
    }

    public BulkApiAdapter<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel> getTelnetConfigIdentityBulkApi() {
        if (telnetConfigIdentityBulkApi == null) {
            // Mirrors the SSH config identity creator, with the telnet config adapter in place of
            // the SSH one.
            TelnetConfigIdentityBulkCreator creator = new TelnetConfigIdentityBulkCreator(
                    getTelnetConfigDb(),
                    getIdentityDb(),
                    SyncServiceHelper::isIdentitySynced
            );
            telnetConfigIdentityBulkApi = new BulkApiAdapter<>(
                    getTelnetConfigIdentityDb(),
                    creator,
                    creator
            );
        }

        return telnetConfigIdentityBulkApi;
    }

    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDb() {
        if (telnetConfigIdentityDb == null) {
            telnetConfigIdentityDb = new TelnetConfigIdentityDBAdapter(getContentResolver());
        }

        return telnetConfigIdentityDb;
    }

    public KnownHostsApiAdapter getKnownHostsApi() {
        if (knownHostsApi == null) {
            // Wraps the known-hosts database adapter that getKnownHostEntries also reads.
            knownHostsApi = new KnownHostsApiAdapter(getKnownHostsDb());
        }

        return knownHostsApi;
    }

    public String getVersionName() {
        if (versionName == null) {
            PackageInfo pInfo = null;
            try {
                // Looks up this app's own package with no extra flags. A lookup failure is only
                // printed; the version name is cached, so the lookup runs at most once per
                // instance when it succeeds.
                pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionName = pInfo.versionName;
        }
        return versionName;
    }

    public BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> getKnownHostsBulkApi() {
        if (knownHostsBulkApi == null) {
            // The known-host creator needs only the settings and a patcher.
            KnownHostBulkCreator creator = new KnownHostBulkCreator(
                    AppSettings.getInstance(),
                    new ContentPatcher<>(AppServices.INSTANCE.gson())
            );
            knownHostsBulkApi = new BulkApiAdapter<>(
                    getKnownHostsDb(),
                    creator,
                    creator
            );
        }

        return knownHostsBulkApi;
    }

    public KnownHostsDBAdapter getKnownHostsDb() {
        if (knownHostsDb == null) {
            knownHostsDb = new KnownHostsDBAdapter(getContentResolver());
        }

        return knownHostsDb;
    }

    /**
     * Static, so it can run without holding a reference. It still goes through getInstance, which
     * creates the instance if none exists.
     */
    public static void clearKnownHostsFile() {
        File knownHostsFile = ServiceLocator.getInstance().getKnownHostsFile();
        BufferedWriter writer = null;
        try {
            // FileWriter opened without the append flag truncates the file on opening, so the file
            // is already empty before the empty string is written; flushing and closing follow.
            writer = new BufferedWriter(new FileWriter(knownHostsFile));
            writer.write("");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // Failures are only printed, and the method returns normally.
            e.printStackTrace();
        }
    }

    public File getKnownHostsFile() {
        File cacheDir = appContext.getCacheDir();
        // The name is appended to the cache directory's path string as written.
        File knownHostsFile = new File(cacheDir + "known_hosts.txt");

        // Creates an empty file when none exists, so callers always receive the same path. An
        // IOException is printed and the File object is returned anyway.
        if (!knownHostsFile.exists()) {
            try {
                knownHostsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return knownHostsFile;
    }

    public String[] getKnownHostEntries() {
        // Only records that the adapter reports as not deleted are included, in the order the
        // adapter returns them.
        List<KnownHostsDBModel> modelList = getKnownHostsDb().getItemListWhichNotDeleted();
        String hostEntities[] = new String[modelList.size()];

        for (int i = 0; i < modelList.size(); i++) {
            // Each entry is the host and the public key joined by one space. For example, host h1
            // with key k1 gives "h1 k1". An empty list gives an empty array, and a null field
            // prints as "null".
            hostEntities[i] = String.format(
                    "%s %s",
                    modelList.get(i).getHost(),
                    modelList.get(i).getPublicKey()
            );
        }

        return hostEntities;
    }

    public LastConnectionCacheDBAdapter getLastConnectionCacheDb() {
        if (lastConnectionCacheDb == null) {
            // Built the same way as the other database adapters, over the shared resolver.
            // getHistoryApi also relies on it.
            lastConnectionCacheDb = new LastConnectionCacheDBAdapter(getContentResolver());
        }

        return lastConnectionCacheDb;
    }

    /** The groups of the vault, as the sharing and team screens read them (the same as getSyncWorker()). */
    public GroupDBRepository getGroupDBRepository() {
        // Returns the cached object itself, so callers of either getter share the same repository.
        return getSyncWorker();
    }

    /** The snippets of the vault, as the sharing screens read them (the same as getSnippetSync()). */
    public SnippetRepository getSnippetDBRepository() {
        // Returns the same cached repository as getSnippetSync.
        return getSnippetSync();
    }

    /** The saved hosts with their settings (the same as getSyncManager()). */
    public HostLoader getHostsRepository() {
        // Returns the same loader, and calling it first creates the eleven adapters the loader
        // needs.
        return getSyncManager();
    }

    /** The requests to the sync service (the same as getSyncServiceHelper()). */
    public SyncServiceHelper getSynchronizationServiceBridge() {
        // Returns the one shared helper, not a new one.
        return getSyncServiceHelper();
    }

    /** Loads the account's profile through the sync service (the same as getSyncServiceHelper()). */
    public SyncServiceHelper getUserProfileService() {
        // Returns the same helper object as the getter above.
        return getSyncServiceHelper();
    }

    /** Hands a store purchase of this device on to the sync service. */
    public SubscriptionUpdater getSubscriptionApi() {
        // Unlike the other getters, this builds a new SubscriptionUpdater on every call and caches
        // nothing; each one wraps the single shared SyncServiceHelper.
        return new SubscriptionUpdater(getSyncServiceHelper());
    }
}
