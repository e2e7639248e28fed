/*
 * Creates, deletes and updates SSH host configs together with the proxy, identity, chain-host and
 * startup-snippet records tied to them. The identity of an SSH config is kept in a separate
 * SshConfigIdentityDBModel join row, not in the config's own identityId field. Deletion removes
 * the proxy, the join row, a hidden identity and any chain-host record before the config itself.
 * An update copies terminal settings onto the stored model, reconciles the identity link and the
 * proxy, and resolves the snippet. It then writes the config, except for shared configs when
 * editing shared hosts is not allowed.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.base.BaseRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public class SshConfigHelper {

    public static Long saveSshConfig(SshProperties ssh) {
        if (ssh == null)
            return null;

        // Proxy and identity are saved first because the config and its join row need their ids;
        // the ids are written back into the caller's property objects.
        Long proxyId = ProxyHelper.saveProxy(ssh.getProxy());
        if (ssh.getProxy() != null && proxyId != null) {
            ssh.getProxy().setId(proxyId);
        }

        Long identityId = IdentityHelper.saveIdentity(ssh.getIdentity());
        if (ssh.getIdentity() != null && identityId != null) {
            ssh.getIdentity().setId(identityId);
        }

        SshRemoteConfigDBModel configDBModel = ssh.toDBModel();
        // The identity is linked only through the join row posted below, so the field is cleared
        // whatever toDBModel put in it.
        configDBModel.setIdentityId(null);
        Long sshConfigId = ServiceLocator.getInstance().getSshConfigApi().postItem(configDBModel);
        // No join row is posted when there is no identity.
        if (identityId != null) {
            ServiceLocator.getInstance().getSshConfigIdentityApi().postItem(
                    new SshConfigIdentityDBModel(sshConfigId, identityId)
            );
        }
        return sshConfigId;
    }

    public static void deleteSshConfig(long sshConfigId) {
        SshRemoteConfigDBModel sshConfigModel = ServiceLocator.getInstance().getSshConfigDb()
                .getItemByLocalId(sshConfigId);
        if (sshConfigModel == null)
            return;

        // ProxyHelper.deleteProxy also deletes the proxy's identity when that identity is hidden.
        if (sshConfigModel.getProxyId() != null) {
            ProxyHelper.deleteProxy(sshConfigModel.getProxyId());
        }

        // takeIdentityId deletes the join row and returns the identity id it held, so the identity
        // is examined after its link is already gone.
        Long identityId = takeIdentityId(sshConfigModel);
        if (identityId != null) {
            IdentityDBModel identityModel = ServiceLocator.getInstance().getIdentityDb()
                    .getItemByLocalId(identityId);
            if (identityModel != null && !identityModel.isVisible()) {
                IdentityHelper.deleteIdentity(identityModel.getIdInDatabase());
            }
        }

        // A chain-host record found by this config's local id, if any, is deleted together with
        // the config.
        ApiAdapterAbstract chainHostApiAdapter = ServiceLocator.getInstance().getChainHostApi();
        ChainHostsDBModel chainHostsDBModel = ServiceLocator.getInstance().getChainHostsDb()
                .getChainHostByConfigId(sshConfigModel.getIdInDatabase());
        if (chainHostsDBModel != null)
            chainHostApiAdapter.deleteItem(chainHostsDBModel);

        ServiceLocator.getInstance().getSshConfigApi().deleteItem(sshConfigModel);
    }

    /**
     * Deletes this config's join row and returns the identity id it held, or null when there is no
     * join row.
     */
    private static Long takeIdentityId(SshRemoteConfigDBModel sshConfigModel) {
        Long oldIdentityId = null;
        ApiAdapterAbstract identityApiAdapter =
                ServiceLocator.getInstance().getSshConfigIdentityApi();

        SshConfigIdentityDBModel identityDBModel = ServiceLocator.getInstance().getSshConfigIdentityDb()
                .findItemBySshConfigId(sshConfigModel.getIdInDatabase());
        if (identityDBModel != null) {
            oldIdentityId = identityDBModel.getIdentityId();
            identityApiAdapter.deleteItem(identityDBModel);
            return oldIdentityId;
        }
        return oldIdentityId;
    }

    /**
     * Copies only terminal and connection settings; identity, proxy and snippet links are handled
     * separately in updateSshConfig.
     */
    private static SshRemoteConfigDBModel applySshProperties(
            SshRemoteConfigDBModel sshConfigModel, SshProperties sshConfig
    ) {
        sshConfigModel.setCharset(sshConfig.getCharset());
        sshConfigModel.setColorScheme(sshConfig.getColorScheme());
        sshConfigModel.setFontSize(sshConfig.getFontSize());
        sshConfigModel.setIsCursorBlink(sshConfig.isCursorBlink());
        sshConfigModel.setIsPortForwarding(sshConfig.isIsPortForwarding());
        sshConfigModel.setPort(sshConfig.getPort());
        sshConfigModel.setKeepAlivePackages(sshConfig.getKeepAlivePackages());
        sshConfigModel.setStrictCheckHostKey(sshConfig.isStrictCheckHostKey());
        sshConfigModel.setTimeout(sshConfig.getTimeout());
        sshConfigModel.setUseSshKey(sshConfig.isUseSshKey());
        sshConfigModel.setUseMosh(sshConfig.isUseMosh());
        sshConfigModel.setUseAgentForwarding(sshConfig.isUseAgentForwarding());
        sshConfigModel.setEnvironmentVariables(sshConfig.getEnvironmentVariables());
        sshConfigModel.setMoshServerCommand(sshConfig.getMoshServerCommand());
        return sshConfigModel;
    }

    /**
     * Shared configs are written only when the settings allow editing shared hosts; otherwise the
     * changes are not sent at all.
     */
    private static void putSshConfig(SshRemoteConfigDBModel sshConfig) {
        if (!sshConfig.isShared() || AppSettings.getInstance().canEditSharedHosts())
            ServiceLocator.getInstance().getSshConfigApi().putItem(sshConfig);
    }

    /**
     * Sends an identity-changed analytics event with the given result flag plus the account, team
     * and subscription states read from AppSettings.
     */
    private static void syncIdentityChange(boolean result) {
        AnalyticsTracker.getInstance().sendIdentityChangedEvent(result, AppSettings.getInstance().getAccountState(),
                AppSettings.getInstance().getTeamState(), AppSettings.getInstance().getSubscriptionState());
    }

    /**
     * A stored config must exist under sshConfigId. The identity link is reconciled before the
     * proxy, and both before the single put at the end; the config's local id is returned.
     */
    public static long updateSshConfig(long sshConfigId, SshProperties ssh, boolean result) {
        SshRemoteConfigDBModel sshConfigModel = ServiceLocator.getInstance().getSshConfigDb()
                .getItemByLocalId(sshConfigId);
        SshRemoteConfigDBModel localModel = applySshProperties(sshConfigModel, ssh);
        localModel.setIdOnServer(sshConfigModel.getIdOnServer());
        localModel.setShared(sshConfigModel.isShared());

        updateSshIdentityLink(sshConfigId, ssh, result);
        updateProxyLink(ssh, localModel);

        // Same snippet rules as LocalConfigHelper.updateLocalConfig: a different snippet replaces
        // the stored one, null clears it, and a first snippet is set.
        if (ssh.getStartupSnippet() != null && localModel.getStartupSnippetId() != null
                && ssh.getStartupSnippet().getId() != localModel.getStartupSnippetId()
        ) {
            localModel.setStartupSnippetId(ssh.getStartupSnippet().getId());
        } else if (ssh.getStartupSnippet() == null) {
            localModel.setStartupSnippetId(null);
        } else {
            if (localModel.getStartupSnippetId() == null) {
                localModel.setStartupSnippetId(ssh.getStartupSnippet().getId());
            }
        }
        putSshConfig(localModel);
        return localModel.getIdInDatabase();
    }

    /**
     * Brings the join row into line with the incoming identity. With no incoming identity,
     * updateSshIdentity deletes a hidden stored identity and returns null here, so the join row is
     * deleted. A hidden incoming identity either rewrites a hidden stored one in place or is saved
     * and relinked. A visible incoming identity repoints the join row and removes a hidden stored
     * one. With no join row, the incoming identity is saved and linked.
     */
    private static void updateSshIdentityLink(long sshConfigId, SshProperties ssh, boolean result) {
        ApiAdapterAbstract identityApiAdapter =
                ServiceLocator.getInstance().getSshConfigIdentityApi();
        SshConfigIdentityDBModel identityDBModel = ServiceLocator
                .getInstance().getSshConfigIdentityDb().findItemBySshConfigId(sshConfigId);

        if (ssh.getIdentity() == null) {
            if (identityDBModel != null) {
                Long identityId = IdentityHelper.updateSshIdentity(identityDBModel.getIdentityId(), ssh);
                if (identityId != null) {
                    identityDBModel.setIdentityId(identityId);
                    identityApiAdapter.putItem(identityDBModel);
                } else {
                    identityApiAdapter.deleteItem(identityDBModel);
                }
            }
        } else {
            if (identityDBModel != null) {
                long identityId = identityDBModel.getIdentityId();
                IdentityDBModel identityModel = ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(identityId);

                if (!ssh.getIdentity().isVisible()) {
                    // If the join row points at a missing identity, identityModel is null, both
                    // checks fail and the join row is left as it is.
                    if (identityModel != null && !identityModel.isVisible()) {
                        IdentityHelper.updateSshIdentity(identityId, ssh);
                    } else {
                        if (identityModel != null) {
                            // saveIdentity returns the existing id for an identity that already
                            // has one, so a hidden identity carrying an id is relinked rather than
                            // copied.
                            Long newIdentityId = IdentityHelper.saveIdentity(ssh.getIdentity());
                            syncIdentityChange(result);
                            if (newIdentityId != null) {
                                identityDBModel.setIdentityId(newIdentityId);
                                identityApiAdapter.putItem(identityDBModel);
                            } else {
                                identityApiAdapter.deleteItem(identityDBModel);
                            }
                        }
                    }
                } else {
                    // The join row is repointed, and an analytics event sent, only when the chosen
                    // visible identity differs from the linked one.
                    if (ssh.getIdentity().getId() != identityDBModel.getIdentityId()) {
                        syncIdentityChange(result);
                        identityDBModel.setIdentityId(ssh.getIdentity().getId());
                        identityApiAdapter.putItem(identityDBModel);
                    }
                    // deleteIdentity also deletes any join rows still listed under the old
                    // identity id.
                    if (identityModel != null && !identityModel.isVisible()) {
                        IdentityHelper.deleteIdentity(identityId);
                    }
                }
            } else {
                // The analytics event fires only when an identity was actually saved and linked.
                Long identityId = IdentityHelper.saveIdentity(ssh.getIdentity());
                if (identityId != null) {
                    syncIdentityChange(result);
                    identityApiAdapter.postItem(new SshConfigIdentityDBModel(sshConfigId, identityId));
                }
            }
        }
    }

    /**
     * For an existing proxy, the incoming proxy takes the stored proxy id so that updateProxy
     * edits that record, and the config keeps the id it returns (null if the stored proxy row is
     * gone). A new proxy is saved and linked. With no proxy, the stored one is deleted and the
     * link cleared.
     */
    private static void updateProxyLink(SshProperties ssh, SshRemoteConfigDBModel localModel) {
        if (ssh.getProxy() != null) {
            if (localModel.getProxyId() != null) {
                if (localModel.getProxyId() != ssh.getProxy().getId()) {
                    ssh.getProxy().setId(localModel.getProxyId());
                }
                localModel.setProxyId(ProxyHelper.updateProxy(ssh.getProxy()));
            } else {
                localModel.setProxyId(ProxyHelper.saveProxy(ssh.getProxy()));
            }
        } else {
            if (localModel.getProxyId() != null) {
                ProxyHelper.deleteProxy(localModel.getProxyId());
            }
            localModel.setProxyId(null);
        }
    }
}
