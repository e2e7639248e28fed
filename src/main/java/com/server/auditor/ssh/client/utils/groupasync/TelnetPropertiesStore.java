/*
 * Saves, updates and deletes Telnet remote configs together with the link row tying each config to
 * an identity. Writes go through the API adapters and reads through the local database adapters.
 * Hidden (not visible) identities are handled as belonging to one config: deleted with it or when
 * it switches to a visible identity, and edited in place when it keeps a hidden one.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.base.BaseRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public class TelnetPropertiesStore {

    public static Long saveTelnetProperties(TelnetProperties props) {
        if (props == null) return null;
        Long identityId = IdentityHelper.saveIdentity(props.getIdentity());
        // The saved identity's id is written back into props so callers holding props see it.
        if (props.getIdentity() != null && identityId != null)
            props.getIdentity().setId(identityId);
        TelnetRemoteConfigDBModel telnetConfig = props.toDBModel();
        // The identity is kept only through the separate link row posted below, not in the config
        // row.
        telnetConfig.setIdentityId(null);
        Long configId = ServiceLocator.getInstance().getTelnetConfigApi().postItem(telnetConfig);
        // No link is posted when there is no identity or saving it gave no id.
        if (identityId != null) {
            TelnetConfigIdentityDBModel idModel = new TelnetConfigIdentityDBModel(configId, identityId);
            ServiceLocator.getInstance().getTelnetConfigIdentityApi().postItem(idModel);
        }
        return configId;
    }

    public static void deleteTelnetConfig(long telnetId) {
        TelnetRemoteConfigDBModel telnetConfig = ServiceLocator.getInstance().getTelnetConfigDb().getItemByLocalId(telnetId);
        if (telnetConfig != null) {
            // The link is removed first and its identity id kept, so the identity can be judged
            // once unlinked.
            Long identityId = deleteIdentityLink(telnetConfig);
            if (identityId != null) {
                IdentityDBModel identity =  ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(identityId);
                // A visible identity is left in place; only a hidden one is deleted with the
                // config.
                if (identity != null && !identity.isVisible())
                    IdentityHelper.deleteIdentity(identityId);
            }
            ServiceLocator.getInstance().getTelnetConfigApi().deleteItem(telnetConfig);
        }
    }

    private static Long deleteIdentityLink(TelnetRemoteConfigDBModel telnetConfig) {
        Long identityId = null;
        ApiAdapterAbstract idApi = ServiceLocator.getInstance().getTelnetConfigIdentityApi();
        TelnetConfigIdentityDBModel idModel =
                ServiceLocator.getInstance().getTelnetConfigIdentityDb().findItemByTelnetConfigId(telnetConfig.getIdInDatabase());
        if (idModel != null) {
            identityId = idModel.getIdentityId();
            idApi.deleteItem(idModel);
        }
        return identityId;
    }

    /**
     * Copies charset, color scheme, font size, cursor blink and port onto the given row and
     * returns that same object.
     */
    private static TelnetRemoteConfigDBModel applyProperties(TelnetRemoteConfigDBModel config, TelnetProperties props) {
        config.setCharset(props.getCharset());
        config.setColorScheme(props.getColorScheme());
        config.setFontSize(props.getFontSize());
        config.setIsCursorBlink(props.isCursorBlink());
        config.setPort(props.getPort());
        return config;
    }

    private static void saveIfAllowed(TelnetRemoteConfigDBModel config) {
        // A shared config is not written while sync is off; an unshared one is always written.
        if (config.isShared() && !AppSettings.getInstance().isSyncEnabled())
            return;
        ServiceLocator.getInstance().getTelnetConfigApi().putItem(config);
    }

    /**
     * Records a sync-account analytics event for the current account, passing the flag as the
     * connection-default value.
     */
    private static void syncAccount(boolean connectionDefault) {
        AnalyticsTracker.getInstance().trackSyncAccount(connectionDefault,
                AppSettings.getInstance().getAccountId(), null,
                null);
    }

    public static long updateTelnetConfig(long telnetId, TelnetProperties props, boolean noHostId) {
        TelnetRemoteConfigDBModel prev =
                ServiceLocator.getInstance().getTelnetConfigDb().getItemByLocalId(telnetId);

        // applyProperties edits the loaded row in place, so current and prev are the same object.
        TelnetRemoteConfigDBModel current = applyProperties(prev, props);
        current.setIdOnServer(prev.getIdOnServer());
        current.setShared(prev.isShared());

        // The identity link is settled before the config row is written.
        updateIdentityLink(telnetId, props, noHostId);
        saveIfAllowed(current);
        return current.getIdInDatabase();
    }

    private static void updateIdentityLink(long telnetId, TelnetProperties props, boolean noHostId) {
        ApiAdapterAbstract idApi = ServiceLocator.getInstance().getTelnetConfigIdentityApi();
        TelnetConfigIdentityDBModel idModel =
                ServiceLocator.getInstance().getTelnetConfigIdentityDb().findItemByTelnetConfigId(telnetId);

        // No identity in props: the linked identity, if any, is updated from props, and the link
        // is repointed to the id that update returns or deleted when it returns null.
        if (props.getIdentity() == null) {
            if (idModel != null) {
                Long newIdentityId = IdentityHelper.updateTelnetIdentity(idModel.getIdentityId(), props);
                if (newIdentityId != null) {
                    idModel.setIdentityId(newIdentityId);
                    idApi.putItem(idModel);
                } else {
                    idApi.deleteItem(idModel);
                }
            }
        } else {
            if (idModel != null) {
                long prevIdentityId = idModel.getIdentityId();
                IdentityDBModel prevIdentity = ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(prevIdentityId);
                // Switching to a hidden identity: if the old one was visible, a new hidden
                // identity is saved and linked and the visible one is left untouched; if the old
                // one was hidden it is edited in place.
                if (!props.getIdentity().isVisible()) {
                    if (prevIdentity != null && prevIdentity.isVisible()) {
                        Long newIdentityId = IdentityHelper.saveIdentity(props.getIdentity());
                        syncAccount(noHostId);
                        if (newIdentityId != null) {
                            idModel.setIdentityId(newIdentityId);
                            idApi.putItem(idModel);
                        } else {
                            idApi.deleteItem(idModel);
                        }
                    } else if (prevIdentity != null) {
                        IdentityHelper.updateTelnetIdentity(prevIdentityId, props);
                    }
                } else {
                    // Choosing a visible identity repoints the link, then a hidden previous
                    // identity is deleted; e.g. link at hidden 5, chosen visible 9 gives a link to
                    // 9 and identity 5 removed.
                    if (props.getIdentity().getId() != idModel.getIdentityId()) {
                        syncAccount(noHostId);
                        idModel.setIdentityId(props.getIdentity().getId());
                        idApi.putItem(idModel);
                    }
                    if (prevIdentity != null && !prevIdentity.isVisible())
                        IdentityHelper.deleteIdentity(prevIdentityId);
                }
            } else {
                // With no existing link, the identity is saved and a new link posted only if
                // saving returned an id.
                Long newId = IdentityHelper.saveIdentity(props.getIdentity());
                if (newId != null) {
                    TelnetConfigIdentityDBModel newIdModel = new TelnetConfigIdentityDBModel(telnetId, newId);
                    idApi.postItem(newIdModel);
                }
            }
        }
    }
}
