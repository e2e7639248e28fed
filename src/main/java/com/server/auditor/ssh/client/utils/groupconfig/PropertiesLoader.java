/*
 * Resolves a group's Telnet settings by walking from that group up through its parents and filling
 * each still-unset field from the Telnet configs found on the way, so nearer groups win.
 * applyGroupTelnetDefaults then merges that result into a host's own Telnet settings, keeping
 * whatever the host already sets and falling back to port 23. The other two public methods just
 * forward to these.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * The Telnet settings a group gives its hosts, as GroupSshConfigs does for SSH: each setting is
 * taken from the nearest group up the parent chain that sets it.
 */
public class PropertiesLoader {

    public static TelnetProperties load(Long startGroupId) {
        TelnetProperties result = new TelnetProperties();
        Long groupId = startGroupId;
        // Walks until a group has no parent or a group id is not in the database; a group without
        // a Telnet config, or whose config is missing, is passed over. Example: a group with port
        // 2323 under a parent with port 23 and font size 14 yields port 2323 and font size 14.
        while (groupId != null) {
            GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
            if (group == null) {
                break;
            }
            if (group.getTelnetConfigId() != null) {
                TelnetRemoteConfigDBModel config =
                        ServiceLocator.getInstance().getTelnetConfigDb().getItemByLocalId(group.getTelnetConfigId());
                if (config != null) {
                    applyConfig(result, config);
                }
            }
            groupId = group.getParentGroupId();
        }
        return result;
    }

    public static TelnetProperties loadGroupTelnetProperties(Long groupId) {
        return load(groupId);
    }

    /** Fills the host's unset Telnet settings from its group's, and the Telnet port (23) where none is set. */
    public static Host applyGroupTelnetDefaults(Host host) {
        // A host with no group gets no group settings, only the port fallback.
        TelnetProperties groupConfig = host.getGroup() != null ? load(host.getGroup().getIdInDatabase()) : null;
        TelnetProperties telnetProperties = host.getTelnetProperties();
        // A host without Telnet settings takes the group's resolved object itself, or an empty
        // one, as its config.
        if (telnetProperties == null) {
            TelnetProperties props = groupConfig != null ? groupConfig : new TelnetProperties();
            if (props.getPort() == null || props.getPort() == 0) {
                props.setPort(23);
            }
            host.setConfig(ConnectionType.telnet, props);
            return host;
        }
        if (groupConfig != null) {
            if (telnetProperties.getPort() == null || telnetProperties.getPort() == 0) {
                telnetProperties.setPort(groupConfig.getPort());
            }
            if (telnetProperties.getColorScheme() == null) {
                telnetProperties.setColorScheme(groupConfig.getColorScheme());
            }
            if (telnetProperties.getFontSize() == null) {
                telnetProperties.setFontSize(groupConfig.getFontSize());
            }
            if (telnetProperties.getCharset() == null) {
                telnetProperties.setCharset(groupConfig.getCharset());
            }
            if (telnetProperties.getIdentity() == null) {
                telnetProperties.setIdentity(groupConfig.getIdentity());
            }
        }
        if (telnetProperties.getPort() == null || telnetProperties.getPort() == 0) {
            telnetProperties.setPort(23);
        }
        return host;
    }

    public static Host applyDefaults(Host host) {
        return applyGroupTelnetDefaults(host);
    }

    private static void applyConfig(TelnetProperties result, TelnetRemoteConfigDBModel config) {
        // A port of 0 in a config counts as unset, so the search goes on to the parent.
        if (result.getPort() == null && config.getPort() != null && config.getPort() != 0) {
            result.setPort(config.getPort());
        }
        if (result.getColorScheme() == null) {
            result.setColorScheme(config.getColorScheme());
        }
        if (result.getFontSize() == null) {
            result.setFontSize(config.getFontSize());
        }
        // An empty charset also counts as unset, unlike the other fields, which are only refilled
        // when null.
        if (TextUtils.isEmpty(result.getCharset())) {
            result.setCharset(config.getCharset());
        }
        if (result.getIdentity() == null) {
            // The identity is reached through the link between the Telnet config and an identity,
            // then converted; if either record is missing the field stays unset for the next group
            // up.
            TelnetConfigIdentityDBModel link = ServiceLocator.getInstance().getTelnetConfigIdentityDb()
                    .findItemByTelnetConfigId(config.getIdInDatabase());
            if (link != null) {
                IdentityDBModel identity = ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(link.getIdentityId());
                if (identity != null) {
                    result.setIdentity(identity.convertToIdentity());
                }
            }
        }
    }
}
