/*
 * Resolves the SSH settings a host inherits from its group chain and merges them into the host.
 * resolveGroupSshProperties walks from a group up through its parents and, for each group with an
 * SSH config row, fills only the still-unset fields of one SshProperties object, so the nearest
 * group wins each field; Mosh and agent forwarding instead turn on if any group in the chain
 * enables them. applyGroupSshDefaults then applies that result to the host's local or SSH
 * properties, or gives the host an SSH config when it has none.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

public class GroupSshConfigs {
    public static SshProperties resolveGroupSshProperties(Long startGroupId) {
        DbAdapterAbstract groupDb = ServiceLocator.getInstance().getGroupDb();
        DbAdapterAbstract sshDb = ServiceLocator.getInstance().getSshConfigDb();
        SnippetDBAdapter snippetDb = ServiceLocator.getInstance().getSnippetDb();
        ProxyDBAdapter proxyDb = ServiceLocator.getInstance().getProxyDb();

        Long groupId = startGroupId;
        // Starts empty; each apply step only fills unset fields, so their order within a group
        // does not change which group supplies a value.
        SshProperties result = new SshProperties();

        while (groupId != null) {
            GroupDBModel group = (GroupDBModel) groupDb.getItemByLocalId(groupId);

            if (group != null && group.getSshConfigId() != null) {
                SshRemoteConfigDBModel sshConfig = (SshRemoteConfigDBModel) sshDb.getItemByLocalId(group.getSshConfigId());

                if (sshConfig != null) {
                    applyAgentForwarding(result, sshConfig);
                    applyPort(result, sshConfig);
                    applyMoshSettings(result, sshConfig);
                    applyColorScheme(result, sshConfig);
                    applyCharset(result, sshConfig);
                    // The identity is found through the SSH-config-to-identity link, keyed by the
                    // config's local id.
                    applyIdentity(result, sshConfig.getIdInDatabase());
                    applyStartupSnippet(snippetDb, result, sshConfig);
                    applyProxy(proxyDb, result, sshConfig);
                    applyEnvironmentVariables(result, sshConfig);
                }
            }

            if (group != null) {
                groupId = group.getParentGroupId();
            } else {
                groupId = null;
            }
        }

        return result;
    }

    /**
     * Returns the same host object, changed in place.
     */
    public static Host applyGroupSshDefaults(Host host) {
        SshProperties groupConfig;
        if (host.getGroup() != null)
            groupConfig = resolveGroupSshProperties(host.getGroup().getIdInDatabase());
        else
            groupConfig = null;


        // A local host with local properties and a group config takes group values into those; any
        // other case goes to the SSH branch below.
        if (host.getType() == ConnectionType.local
                && host.getLocalProperties() != null
                && groupConfig != null) {
            host.getLocalProperties().patchConfig(groupConfig);
        } else {
            SshProperties sshProperties = host.getSshProperties();
            if (sshProperties != null) {
                if (groupConfig != null) {
                    // These flags only switch on, so a group enabling Mosh turns it on for a host
                    // that left it off.
                    if (host.getType() != ConnectionType.local) { // Don't apply MOSH and agent forwarding for local terminal
                        mergeMosh(sshProperties, groupConfig);
                        mergeAgentForwarding(sshProperties, groupConfig);
                    }
                    sshProperties.patchConfig(groupConfig);
                }
                // Port null or 0 counts as unset and becomes 22; the check runs after group values
                // are patched in.
                if (sshProperties.getPort() == null || sshProperties.getPort() == 0)
                    sshProperties.setPort(22);
            } else {
                SshProperties newSshProps;

                // The resolved group object itself becomes the host's SSH config, with no default
                // port applied in this branch.
                if (groupConfig != null)
                    newSshProps = groupConfig;
                else
                    newSshProps = new SshProperties();

                host.setConfig(ConnectionType.ssh, newSshProps);
            }
        }
        return host;
    }

    /**
     * Charset counts as unset when null or empty.
     */
    private static void applyCharset(SshProperties result, SshRemoteConfigDBModel sshConfig) {
        if (TextUtils.isEmpty(result.getCharset()))
            result.setCharset(sshConfig.getCharset());
    }

    private static void applyColorScheme(SshProperties result, SshRemoteConfigDBModel sshConfig) {
        if (result.getColorScheme() == null)
            result.setColorScheme(sshConfig.getColorScheme());
    }

    private static void applyEnvironmentVariables(SshProperties result, SshRemoteConfigDBModel sshConfig) {
        // Taken only while still null and when the group's value is non-empty, so an empty value
        // is skipped and an ancestor can supply one.
        if (result.getEnvironmentVariables() == null && !TextUtils.isEmpty(sshConfig.getEnvironmentVariables()))
            result.setEnvironmentVariables(sshConfig.getEnvironmentVariables());
    }

    private static void applyMoshSettings(SshProperties result, SshRemoteConfigDBModel sshConfig) {
        // Mosh only switches on; the server command comes from the nearest group that enables it,
        // e.g. child off and parent on with command x gives Mosh on with x.
        if (!result.isUseMosh() && sshConfig.isUseMosh() != null && sshConfig.isUseMosh()) {
            result.setUseMosh(true);
            result.setMoshServerCommand(sshConfig.getMoshServerCommand());
        }
    }

    private static void applyPort(SshProperties result, SshRemoteConfigDBModel sshConfig) {
        // Port 0 in a group config counts as unset, so an ancestor's port can be used instead.
        if (result.getPort() == null &&  sshConfig.getPort() != null && sshConfig.getPort() != 0)
            result.setPort(sshConfig.getPort());
    }

    private static void applyProxy(ProxyDBAdapter proxyDb, SshProperties result, SshRemoteConfigDBModel sshConfig) {
        if (result.getProxy() == null && sshConfig.getProxyId() != null) {
            ProxyDBModel proxyModel =
                    proxyDb.getItemByLocalId(sshConfig.getProxyId());
            // If the proxy row is missing the field stays null and an ancestor's proxy can still
            // fill it.
            result.setProxy(proxyModel != null ? new Proxy(proxyModel) : null);
        }
    }

    private static void applyIdentityFields(Identity result, SshConfigIdentityDBModel idLink) {
        // Fills only an empty username or password and a missing key, and only from a hidden
        // linked identity; a visible ancestor identity adds nothing.
        if (idLink == null)
            return;
        IdentityDBModel identityDBModel = ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(idLink.getIdentityId());
        if (identityDBModel == null || identityDBModel.isVisible()) return;
        if (TextUtils.isEmpty(result.getUsername()) && !TextUtils.isEmpty(identityDBModel.getUsername()))
            result.setUsername(identityDBModel.getUsername());
        if (TextUtils.isEmpty(result.getPassword()) && !TextUtils.isEmpty(identityDBModel.getPassword()))
            result.setPassword(identityDBModel.getPassword());
        if (result.getSshKey() == null && identityDBModel.getSshKeyId() != null)
            result.setSshKey(ServiceLocator.getInstance().getSshKeyDb().getItemByLocalId(identityDBModel.getSshKeyId()));
    }

    private static void applyStartupSnippet(SnippetDBAdapter snippetDb, SshProperties result, SshRemoteConfigDBModel sshConfig) {
        if (result.getStartupSnippet() == null && sshConfig.getStartupSnippetId() != null) {
            SnippetDBModel snippet = snippetDb.getItemByLocalId(sshConfig.getStartupSnippetId());
            // As with the proxy, a missing snippet row leaves the field null for an ancestor.
            result.setStartupSnippet(snippet != null ? new SnippetItem(snippet) : null);
        }
    }

    private static void applyAgentForwarding(SshProperties result, SshRemoteConfigDBModel sshConfig) {
        // Null counts as off, and the flag only ever turns on.
        if (result.isUseAgentForwarding() == null || !result.isUseAgentForwarding()) {
            if (sshConfig.isUseAgentForwarding() != null && sshConfig.isUseAgentForwarding()) {
                result.setUseAgentForwarding(true);
            }
        }
    }

    private static void mergeAgentForwarding(SshProperties result, SshProperties group) {
        // Boolean.TRUE.equals treats null as false on both sides.
        if (!Boolean.TRUE.equals(result.isUseAgentForwarding()) && Boolean.TRUE.equals(group.isUseAgentForwarding()))
            result.setUseAgentForwarding(true);
    }

    private static void applyIdentity(SshProperties result, Long sshConfigId) {
        SshConfigIdentityDBAdapter sshIdentityDb = ServiceLocator.getInstance().getSshConfigIdentityDb();
        DbAdapterAbstract identityDb = ServiceLocator.getInstance().getIdentityDb();

        if (sshConfigId != null) {
            SshConfigIdentityDBModel identityLink = sshIdentityDb.findItemBySshConfigId(sshConfigId);
            Identity resultIdentity = result.getIdentity();

            // The first identity found in the chain is used whole; later ones only fill its gaps,
            // and only when it is hidden.
            if (resultIdentity == null) {
                if (identityLink != null) {
                    IdentityDBModel identityDBModel = (IdentityDBModel) identityDb.getItemByLocalId(identityLink.getIdentityId());
                    if (identityDBModel != null)
                        result.setIdentity(identityDBModel.convertToIdentity());
                }
            } else if (!resultIdentity.isVisible()) {
                applyIdentityFields(resultIdentity, identityLink);
            }
        }
    }

    private static void mergeMosh(SshProperties result, SshProperties group) {
        // Copies Mosh and its server command only when the host has it off and the group has it
        // on.
        if (!result.isUseMosh() && group.isUseMosh()) {
            result.setUseMosh(group.isUseMosh());
            result.setMoshServerCommand(group.getMoshServerCommand());
        }
    }
}
