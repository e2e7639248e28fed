/*
 * Builds a Host with its settings from the database by local id, reading the rows it links to
 * through eleven table adapters. getHost loads the host row, its group and its local config. When
 * a local config exists, the host is built as a local shell host. Otherwise the SSH chain (config,
 * identity, key, proxy, proxy identity, startup snippet) and the Telnet chain (config, identity)
 * are loaded and turned into properties. Each loader returns null when its id or parent row is
 * null, so a missing link leaves only the matching part of the Host null.
 */
package com.server.auditor.ssh.client.repositories;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;

public final class HostLoader {

    /**
     * Each adapter looks up one table by local id; all are set once in the constructor, so one
     * loader can serve any number of getHost calls.
     */
    private final GroupDBAdapter groupAdapter;
    private final HostsDBAdapter hostsAdapter;
    private final IdentityDBAdapter identityAdapter;
    private final LocalConfigDBAdapter localConfigAdapter;
    private final ProxyDBAdapter proxyAdapter;
    private final SnippetDBAdapter snippetAdapter;
    private final SshConfigDBAdapter sshConfigAdapter;
    private final SshConfigIdentityDBAdapter sshConfigIdentityAdapter;
    private final SshKeyDBAdapter sshKeyAdapter;
    private final TelnetConfigDBAdapter telnetConfigAdapter;
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityAdapter;

    /** A loader over the adapters of the app's database reached through this resolver. */
    public static HostLoader fromResolver(ContentResolver resolver) {
        // Arguments follow the constructor's order, with hosts before group, which differs from
        // the order the fields are declared in.
        return new HostLoader(new HostsDBAdapter(resolver), new GroupDBAdapter(resolver),
                new LocalConfigDBAdapter(resolver), new SshConfigDBAdapter(resolver),
                new SshConfigIdentityDBAdapter(resolver), new TelnetConfigDBAdapter(resolver),
                new TelnetConfigIdentityDBAdapter(resolver), new IdentityDBAdapter(resolver),
                new SshKeyDBAdapter(resolver), new ProxyDBAdapter(resolver),
                new SnippetDBAdapter(resolver));
    }

    public HostLoader(HostsDBAdapter hostsDBAdapter, GroupDBAdapter groupDBAdapter, LocalConfigDBAdapter localConfigDBAdapter, SshConfigDBAdapter sshConfigDBAdapter, SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter, TelnetConfigDBAdapter telnetConfigDBAdapter, TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter, IdentityDBAdapter identityDBAdapter, SshKeyDBAdapter sshKeyDBAdapter, ProxyDBAdapter proxyDBAdapter, SnippetDBAdapter snippetDBAdapter) {
        hostsAdapter = hostsDBAdapter;
        groupAdapter = groupDBAdapter;
        localConfigAdapter = localConfigDBAdapter;
        sshConfigAdapter = sshConfigDBAdapter;
        sshConfigIdentityAdapter = sshConfigIdentityDBAdapter;
        telnetConfigAdapter = telnetConfigDBAdapter;
        telnetConfigIdentityAdapter = telnetConfigIdentityDBAdapter;
        identityAdapter = identityDBAdapter;
        sshKeyAdapter = sshKeyDBAdapter;
        proxyAdapter = proxyDBAdapter;
        snippetAdapter = snippetDBAdapter;
    }

    /**
     * Returns null when there is no SSH config, whatever else was found; any other argument may be
     * null and then leaves only its own part unset.
     */
    private final SshProperties buildSshProperties(SshRemoteConfigDBModel sshConfigModel, IdentityDBModel sshIdentityModel, SshKeyDBModel sshKeyModel, ProxyDBModel proxyDBModel, IdentityDBModel proxyIdentity, SnippetDBModel sshSnippetModel) {

        if (sshConfigModel == null) {
            return null;
        }

        SnippetItem snippetItem;

        Identity identity = null;
        if (sshIdentityModel != null) {
            String title = sshIdentityModel.getTitle();
            String username = sshIdentityModel.getUsername();
            String password = sshIdentityModel.getPassword();
            long idInDatabase = sshIdentityModel.getIdInDatabase();
            boolean isVisible = sshIdentityModel.isVisible();
            // The SSH key travels inside the identity; since loadSshKeyModel reaches the key
            // through the identity, a key is never found without one.
            identity = new Identity(title, username, password, sshKeyModel, idInDatabase, isVisible);
        }

        if (sshSnippetModel != null) {
            String title2 = sshSnippetModel.getTitle();
            String expression = sshSnippetModel.getExpression();
            long idInDatabase2 = sshSnippetModel.getIdInDatabase();
            snippetItem = new SnippetItem(title2, expression, idInDatabase2);
        } else {
            snippetItem = null;
        }


        Proxy proxy = null;
        Identity proxyIdentityModel = null;
        // The proxy identity is built first but is used only inside the proxy; without a proxy row
        // it is dropped.
        if (proxyIdentity != null) {
            String title3 = proxyIdentity.getTitle();
            String username2 = proxyIdentity.getUsername();
            String password2 = proxyIdentity.getPassword();
            long idInDatabase3 = proxyIdentity.getIdInDatabase();
            boolean isVisible2 = proxyIdentity.isVisible();
            // Proxy identities carry no key, so null goes in the key position.
            proxyIdentityModel = new Identity(title3, username2, password2, null, idInDatabase3, isVisible2);
        }

        if (proxyDBModel != null) {
            Long idInDatabase4 = proxyDBModel.getIdInDatabase();
            String type = proxyDBModel.getType();
            // The stored type string must equal a ProxyType constant name exactly, or valueOf
            // throws IllegalArgumentException.
            ProxyType valueOf = ProxyType.valueOf(type);
            String host = proxyDBModel.getHost();
            int port = proxyDBModel.getPort();
            proxy = new Proxy(idInDatabase4, valueOf, host, port, proxyIdentityModel);
        }

        Integer port2 = sshConfigModel.getPort();
        String colorScheme = sshConfigModel.getColorScheme();
        String charset = sshConfigModel.getCharset();

        Long idInDatabase5 = sshConfigModel.getIdInDatabase();
        Boolean isUseMosh = sshConfigModel.isUseMosh();
        String moshServerCommand = sshConfigModel.getMoshServerCommand();
        String environmentVariables = sshConfigModel.getEnvironmentVariables();
        Boolean isUseAgentForwarding = sshConfigModel.isUseAgentForwarding();
        // The third constructor argument is passed as null, and the port and flags go in as boxed
        // values read straight from the config row.
        return new SshProperties(port2, colorScheme, null, charset, identity, idInDatabase5, snippetItem, proxy, isUseMosh, moshServerCommand, environmentVariables, isUseAgentForwarding);
    }

    /**
     * Follows the same rules as the SSH builder: it returns null without a Telnet config, a
     * missing identity leaves only the identity null, and Telnet identities carry no key.
     */
    private final TelnetProperties buildTelnetProperties(TelnetRemoteConfigDBModel telnetRemoteConfigDBModel, IdentityDBModel telnetIdentityModel) {
        if (telnetRemoteConfigDBModel == null) {
            return null;
        }

        Identity identity = null;
        if (telnetIdentityModel != null) {
            identity = new Identity(telnetIdentityModel.getTitle(),
                    telnetIdentityModel.getUsername(),
                    telnetIdentityModel.getPassword(),
                    null,
                    telnetIdentityModel.getIdInDatabase(),
                    telnetIdentityModel.isVisible());
        }

        Long idInDatabase = telnetRemoteConfigDBModel.getIdInDatabase();
        return new TelnetProperties(idInDatabase,
                telnetRemoteConfigDBModel.getColorScheme(),
                null,
                telnetRemoteConfigDBModel.getCharset(),
                telnetRemoteConfigDBModel.getPort(),
                identity);
    }

    /**
     * Returns null for a null id or when no host row has that id.
     */
    private final HostDBModel loadHostModel(Long hostId) {
        if (hostId == null) {
            return null;
        }

        HostDBModel hostDBModel = hostsAdapter.getItemByLocalId(hostId);
        if (hostDBModel != null) {
            return hostDBModel;
        }

        return null;
    }

    private final LocalConfigDBModel loadLocalConfigModel(Long hostLocalConfigId) {
        if (hostLocalConfigId == null) {
            return null;
        }

        return localConfigAdapter.getItemByLocalId(hostLocalConfigId);
    }

    /**
     * Startup snippet of the local config; SSH configs keep their own, which loadSshSnippetModel
     * reads.
     */
    private final SnippetDBModel loadStartupSnippet(LocalConfigDBModel localConfig) {
        if (localConfig != null) {
            Long startupSnippetId = localConfig.getStartupSnippetId();
            if (startupSnippetId != null) {
                long j = startupSnippetId.longValue();
                return snippetAdapter.getItemByLocalId(j);
            }
        }

        return null;
    }

    private final GroupDBModel loadGroupModel(Long groupId) {
        if (groupId == null) {
            return null;
        }

        return groupAdapter.getItemByLocalId(groupId);
    }

    private final SshRemoteConfigDBModel loadSshConfigModel(Long sshConfigId) {
        if (sshConfigId == null) {
            return null;
        }

        return sshConfigAdapter.getItemByLocalId(sshConfigId);
    }

    /**
     * Walks the link table from SSH config to identity: config id, then link row, then identity
     * row; with no link row the result is null.
     */
    private final IdentityDBModel loadSshIdentityModel(SshRemoteConfigDBModel sshConfigModel) {
        if (sshConfigModel == null) {
            return null;
        }

        SshConfigIdentityDBModel item = sshConfigIdentityAdapter.findItemBySshConfigId(sshConfigModel.getIdInDatabase());
        if (item != null) {
            return identityAdapter.getItemByLocalId(item.getIdentityId());
        }

        return null;
    }

    /**
     * Returns null when there is no config or the config has no proxy id.
     */
    private final ProxyDBModel loadProxyModel(SshRemoteConfigDBModel sshConfigModel) {
        if (sshConfigModel != null) {
            Long proxyId = sshConfigModel.getProxyId();
            if (proxyId != null) {
                long j = proxyId.longValue();
                return (ProxyDBModel) proxyAdapter.getItemByLocalId(j);
            }
        }

        return null;
    }

    private final IdentityDBModel loadProxyIdentityModel(ProxyDBModel proxyDBModel) {
        if (proxyDBModel != null) {
            Long identityId = proxyDBModel.getIdentityId();
            if (identityId != null) {
                long j = identityId.longValue();
                return (IdentityDBModel) identityAdapter.getItemByLocalId(j);
            }
        }

        return null;
    }

    private final SnippetDBModel loadSshSnippetModel(SshRemoteConfigDBModel sshConfigModel) {
        if (sshConfigModel != null) {
            Long startupSnippetId = sshConfigModel.getStartupSnippetId();
            if (startupSnippetId != null) {
                long j = startupSnippetId.longValue();
                return (SnippetDBModel) snippetAdapter.getItemByLocalId(j);
            }
        }

        return null;
    }

    /**
     * The key is found through the identity's key id, so a host with no SSH identity never gets a
     * key.
     */
    private final SshKeyDBModel loadSshKeyModel(IdentityDBModel sshIdentityDBModel) {
        if (sshIdentityDBModel != null) {
            Long sshKeyId = sshIdentityDBModel.getSshKeyId();
            if (sshKeyId != null) {
                long j = sshKeyId.longValue();
                return (SshKeyDBModel) sshKeyAdapter.getItemByLocalId(j);
            }
        }

        return null;
    }

    private final TelnetRemoteConfigDBModel loadTelnetConfigModel(Long telnetConfigId) {
        if (telnetConfigId == null) {
            return null;
        }

        return telnetConfigAdapter.getItemByLocalId(telnetConfigId);
    }

    /**
     * Same two-step walk as the SSH identity, through the Telnet link table.
     */
    private final IdentityDBModel loadTelnetIdentityModel(TelnetRemoteConfigDBModel telnetConfigModel) {
        if (telnetConfigModel == null) {
            return null;
        }

        TelnetConfigIdentityDBModel item = telnetConfigIdentityAdapter.findItemByTelnetConfigId(telnetConfigModel.getIdInDatabase());
        if (item != null) {
            return identityAdapter.getItemByLocalId(item.getIdentityId());
        }

        return null;
    }

    /**
     * Expects a non-null localConfig, which getHost ensures; the SSH and Telnet slots of the Host
     * are filled with null.
     */
    private final Host buildLocalHost(HostDBModel hostDBModel, GroupDBModel groupDBModel, LocalConfigDBModel localConfig, SnippetDBModel startupSnippet) {

        SnippetItem startup;
        if (startupSnippet != null) {
            String title = startupSnippet.getTitle();
            String expression = startupSnippet.getExpression();
            long idInDatabase = startupSnippet.getIdInDatabase();
            startup = new SnippetItem(title, expression, idInDatabase);
        } else {
            startup = null;
        }

        String address = hostDBModel.getAddress();
        String title2 = hostDBModel.getTitle();
        Long id = localConfig.getId();
        String colorScheme = localConfig.getColorScheme();
        String charset = localConfig.getCharset();
        String localShellPath = localConfig.getLocalShellPath();
        String[] localShellArgc = localConfig.getLocalShellArgc();
        String str;
        // Shell arguments are joined with single spaces; empty when absent.
        if (localShellArgc == null || (str = kotlin.collections.ArraysKt.joinToString(localShellArgc, " ", "", "", -1, "...", null)) == null) {
            str = "";
        }
        LocalProperties localProperties = new LocalProperties(id, colorScheme, null, charset, startup, localShellPath, str);
        // The OS type is kept on Host by its constant name.
        String name = hostDBModel.getOsModelType().name();
        long idInDatabase2 = hostDBModel.getIdInDatabase();
        String recentConnectionDate = hostDBModel.getRecentConnectionDate();
        String interactionDate = hostDBModel.getInteractionDate();
        Number useCounter = hostDBModel.getUseCounter();
        // The use counter is narrowed to int with intValue before it goes into the Host.
        return new Host(address, title2, null, null, localProperties, groupDBModel, name, idInDatabase2, recentConnectionDate, interactionDate, useCounter.intValue(), hostDBModel.getBackspaceType());
    }

    /**
     * Each load takes the row it hangs off, so a missing SSH config nulls its identity, key, proxy
     * and snippet too, and a missing Telnet config nulls its identity.
     */
    private final Host buildRemoteHost(HostDBModel hostDBModel, GroupDBModel groupDBModel) {
        Host host;
        SshRemoteConfigDBModel sshConfigModel = loadSshConfigModel(hostDBModel.getSshConfigId());
        IdentityDBModel sshIdentityModel = loadSshIdentityModel(sshConfigModel);
        SshKeyDBModel sshKeyModel = loadSshKeyModel(sshIdentityModel);
        ProxyDBModel proxyModel = loadProxyModel(sshConfigModel);
        IdentityDBModel proxyIdentityModel = loadProxyIdentityModel(proxyModel);
        SnippetDBModel sshSnippetModel = loadSshSnippetModel(sshConfigModel);
        TelnetRemoteConfigDBModel telnetConfigModel = loadTelnetConfigModel(hostDBModel.getTelnetConfigId());
        IdentityDBModel telnetIdentityModel = loadTelnetIdentityModel(telnetConfigModel);
        SshProperties sshProperties = buildSshProperties(sshConfigModel, sshIdentityModel, sshKeyModel, proxyModel, proxyIdentityModel, sshSnippetModel);
        TelnetProperties telnetProperties = buildTelnetProperties(telnetConfigModel, telnetIdentityModel);
        // An IllegalArgumentException while reading the host row or constructing the Host gives
        // null instead of a host, and the properties built above are discarded.
        try {
            String address = hostDBModel.getAddress();
            String title2 = hostDBModel.getTitle();
            String name = hostDBModel.getOsModelType().name();
            long idInDatabase2 = hostDBModel.getIdInDatabase();
            String recentConnectionDate = hostDBModel.getRecentConnectionDate();
            String interactionDate = hostDBModel.getInteractionDate();
            Number useCounter = hostDBModel.getUseCounter();
            host = new Host(address, title2, sshProperties, telnetProperties, null, groupDBModel, name, idInDatabase2, recentConnectionDate, interactionDate, useCounter.intValue(), hostDBModel.getBackspaceType());
        } catch (IllegalArgumentException unused) {
            host = null;
        }

        // The shared flag is copied only onto remote hosts; buildLocalHost does not set it.
        if (host != null) {
            host.setShared(hostDBModel.isShared());
        }
        return host;
    }

    /**
     * Returns null for a null or unknown id. The local config decides the kind of host: with one,
     * the SSH and Telnet links are never read; without one, the remote builder runs. The group is
     * loaded for both kinds.
     */
    public final Host getHost(Long hostId) {
        HostDBModel hostModel = loadHostModel(hostId);
        if (hostModel == null) {
            return null;
        }

        GroupDBModel groupModel = loadGroupModel(hostModel.getGroupId());
        LocalConfigDBModel localConfigModel = loadLocalConfigModel(hostModel.getLocalConfigId());
        // Loaded before the branch; it is null when there is no local config, so the remote path
        // costs no extra snippet lookup.
        SnippetDBModel startupSnippetModel = loadStartupSnippet(localConfigModel);
        if (localConfigModel != null) {
            return buildLocalHost(hostModel, groupModel, localConfigModel, startupSnippetModel);
        }

        return buildRemoteHost(hostModel, groupModel);
    }

    /** The saved host with this local id, with its settings and group; null where there is none. */
    public final Host getHostById(Long hostId) {
        return getHost(hostId);
    }
}
