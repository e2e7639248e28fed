/*
 * Creates, updates and deletes identity records used by SSH configs, Telnet configs and proxies,
 * reading through the DB adapters and writing through the API adapters that ServiceLocator
 * provides. Deleting an identity first detaches it everywhere it is referenced. SSH and Telnet
 * configs lose their identityId field and their config-identity join rows, and proxies lose their
 * identityId; only after that is the identity itself deleted. The two update methods take the
 * stored identity id and the incoming properties. They either keep the caller's visible identity,
 * rewrite the hidden stored one in place, or delete the stored one when it is hidden and no longer
 * wanted.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

import java.util.List;

public class IdentityHelper {

    /**
     * Null input gives null. An identity that already has an id (> 0) is returned as is, with
     * nothing written. Otherwise a new IdentityDBModel is built from username, password and title
     * and posted, and the id from postItem is returned.
     */
    public static Long saveIdentity(Identity identity) {
        if (identity == null)
            return null;
        if (identity.getId() > 0) {
            return identity.getId();
        }
        IdentityDBModel identityDBModel = new IdentityDBModel(identity.getUsername(),
                identity.getPassword(), identity.getTitle(), false);
        // The SSH key is linked by its local database id; without a key no key id is set here.
        if (identity.getSshKey() != null)
            identityDBModel.setSshKeyId(identity.getSshKey().getIdInDatabase());
        return ServiceLocator.getInstance().getIdentityApi().postItem(identityDBModel);
    }

    /**
     * Clears identityId on each not-deleted proxy whose status is not 2 and that points at this
     * identity. Each changed proxy is written with its own putItem.
     */
    private static void unlinkProxies(long identityId) {
        DbAdapterAbstract itemAdapter = ServiceLocator.getInstance().getProxyDb();
        ApiAdapterAbstract apiAdapter = ServiceLocator.getInstance().getProxyApi();

        List<ProxyDBModel> proxies = itemAdapter.getItemListWhichNotDeleted();
        for (ProxyDBModel proxy : proxies) {
            // The null check guards the equals call; equals compares the stored boxed Long with
            // identityId autoboxed to Long, so a stored 7 matches an identityId of 7.
            if (proxy.getStatus() != 2 && proxy.getIdentityId() != null
                    && proxy.getIdentityId().equals(identityId)) {
                proxy.setIdentityId(null);
                apiAdapter.putItem(proxy);
            }
        }
    }

    /**
     * Detaches the identity from SSH configs in two steps. First it clears the direct identityId
     * field on matching configs. Then it deletes every SshConfigIdentityDBModel join row listed
     * under this identity id.
     */
    private static void unlinkSshConfigs(long identityId) {
        DbAdapterAbstract itemAdapter = ServiceLocator.getInstance().getSshConfigDb();
        ApiAdapterAbstract apiAdapter = ServiceLocator.getInstance().getSshConfigApi();

        List<SshRemoteConfigDBModel> items =
                itemAdapter.getItemListWhichNotDeleted();
        for (SshRemoteConfigDBModel sshConfig : items) {
            if (sshConfig.getStatus() != 2 && sshConfig.getIdentityId() != null
                    && sshConfig.getIdentityId().equals(identityId)) {
                sshConfig.setIdentityId(null);
                apiAdapter.putItem(sshConfig);
            }
        }

        // Join rows are found through the DB adapter by identity id but deleted through the API
        // adapter.
        SshConfigIdentityDBAdapter identityDBAdapter =
                ServiceLocator.getInstance().getSshConfigIdentityDb();
        ApiAdapterAbstract identityApiAdapter =
                ServiceLocator.getInstance().getSshConfigIdentityApi();
        List<SshConfigIdentityDBModel> configIdentityDBModels =
                identityDBAdapter.listItemsByIdentityId(identityId);
        for (SshConfigIdentityDBModel item : configIdentityDBModels) {
            identityApiAdapter.deleteItem(item);
        }
    }

    /**
     * Same two-step detach as unlinkSshConfigs, applied to Telnet configs and their
     * TelnetConfigIdentityDBModel join rows.
     */
    private static void unlinkTelnetConfigs(long identityId) {
        DbAdapterAbstract itemAdapter = ServiceLocator.getInstance().getTelnetConfigDb();
        ApiAdapterAbstract apiAdapter = ServiceLocator.getInstance().getTelnetConfigApi();

        List<TelnetRemoteConfigDBModel> items =
                itemAdapter.getItemListWhichNotDeleted();
        for (TelnetRemoteConfigDBModel telnetConfig : items) {
            if (telnetConfig.getStatus() != 2 && telnetConfig.getIdentityId() != null
                    && telnetConfig.getIdentityId().equals(identityId)) {
                telnetConfig.setIdentityId(null);
                apiAdapter.putItem(telnetConfig);
            }
        }

        TelnetConfigIdentityDBAdapter identityDBAdapter =
                ServiceLocator.getInstance().getTelnetConfigIdentityDb();
        ApiAdapterAbstract identityApiAdapter =
                ServiceLocator.getInstance().getTelnetConfigIdentityApi();
        List<TelnetConfigIdentityDBModel> configIdentityDBModels =
                identityDBAdapter.listItemsByIdentityId(identityId);
        for (TelnetConfigIdentityDBModel item : configIdentityDBModels) {
            identityApiAdapter.deleteItem(item);
        }
    }

    /**
     * Does nothing if no identity exists under this local id. Otherwise every reference is removed
     * first, so no config or proxy is left pointing at the identity once it is deleted.
     */
    public static void deleteIdentity(long identityId) {
        IdentityDBModel identityModel = ServiceLocator.getInstance()
                .getIdentityDb().getItemByLocalId(identityId);
        if (identityModel != null) {
            unlinkSshConfigs(identityId);
            unlinkTelnetConfigs(identityId);
            unlinkProxies(identityId);
            ServiceLocator.getInstance().getIdentityApi().deleteItem(identityModel);
        }
    }

    /**
     * Returns the identity id the SSH config should link to afterwards, or null when the link
     * should be dropped. A visible identity in the properties is returned as is. A hidden one is
     * deleted when it has no username, password or key, and is otherwise written over the stored
     * record. When the properties carry no identity, the stored one is deleted only if it is
     * hidden.
     */
    public static Long updateSshIdentity(long identityId, SshProperties properties) {
        IdentityDBModel identityModel = ServiceLocator.getInstance()
                .getIdentityDb().getItemByLocalId(identityId);

        if (properties != null && properties.getIdentity() != null) {
            if (properties.getIdentity().isVisible()) {
                return properties.getIdentity().getId();
            } else {
                Identity identity = properties.getIdentity();
                // Not is visible and have not any credentials: remove
                if (TextUtils.isEmpty(identity.getUsername())
                        && TextUtils.isEmpty(identity.getPassword())
                        && identity.getSshKey() == null) {
                    ServiceLocator.getInstance().getIdentityApi().deleteItem(identityModel);
                    return null;
                } else {
                    // The fresh model takes the stored record's local id, server id and update
                    // time before putItem, so it carries the same identity id that is returned
                    // below.
                    IdentityDBModel identityDBModel = new IdentityDBModel(identity.getUsername(),
                            identity.getPassword(), identity.getTitle(),
                            identity.getSshKey() != null ? identity.getSshKey().getIdInDatabase() : null,
                            identity.isVisible());
                    identityDBModel.setUpdatedAtTime(identityModel.getUpdatedAtTime());
                    identityDBModel.setIdInDatabase(identityId);
                    identityDBModel.setIdOnServer(identityModel.getIdOnServer());
                    ServiceLocator.getInstance().getIdentityApi().putItem(identityDBModel);
                    return identityId;
                }
            }
        } else {
            // Reached when the properties or their identity are null. A hidden stored identity is
            // deleted with all its links, a visible one is kept, and either way null is returned.
            if (!identityModel.isVisible()) {
                deleteIdentity(identityId);
            }
            return null;
        }
    }

    /**
     * Makes the same decisions as updateSshIdentity for Telnet properties, except that a hidden
     * identity is always rewritten, even when its username, password and key are all empty.
     */
    public static Long updateTelnetIdentity(long identityId, TelnetProperties properties) {
        IdentityDBModel identityModel = ServiceLocator.getInstance()
                .getIdentityDb().getItemByLocalId(identityId);

        if (properties != null && properties.getIdentity() != null) {
            if (properties.getIdentity().isVisible()) {
                return properties.getIdentity().getId();
            } else {
                Identity identity = properties.getIdentity();
                IdentityDBModel identityDBModel = new IdentityDBModel(identity.getUsername(), identity.getPassword(), identity.getTitle(),
                        identity.getSshKey() != null ? identity.getSshKey().getIdInDatabase() : null, identity.isVisible());
                identityDBModel.setUpdatedAtTime(identityModel.getUpdatedAtTime());
                identityDBModel.setIdInDatabase(identityId);
                identityDBModel.setIdOnServer(identityModel.getIdOnServer());
                ServiceLocator.getInstance().getIdentityApi().putItem(identityDBModel);
                return identityId;
            }
        } else {
            if (!identityModel.isVisible()) {
                deleteIdentity(identityId);
            }
            return null;
        }
    }
}
