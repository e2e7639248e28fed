/*
 * Works out which protocols a group provides by walking from the given group up through its
 * parents and noting whether any of them has an SSH config or a Telnet config.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

public class GroupConnectionResolver {
    public static ConnectionType resolveGroupConnectionType(Long groupId) {
        DbAdapterAbstract groupDb = ServiceLocator.getInstance().getGroupDb();
        boolean hasSsh = false;
        boolean hasTelnet = false;

        while (groupId != null) {
            GroupDBModel groupNext = (GroupDBModel) groupDb.getItemByLocalId(groupId);

            if (groupNext != null) {
                if (groupNext.getSshConfigId() != null)
                    hasSsh = true;
                if (groupNext.getTelnetConfigId() != null)
                    hasTelnet = true;
                // Stops as soon as both are seen; e.g. a group with SSH whose parent has Telnet
                // gives both_ssh_telnet without reading further ancestors.
                if (hasSsh && hasTelnet)
                    return ConnectionType.both_ssh_telnet;
            }

            if (groupNext != null) {
                groupId = groupNext.getParentGroupId();
            } else {
                groupId = null;
            }
        }

        // Only SSH found gives ssh, only Telnet gives telnet, and no config anywhere in the chain
        // gives none.
        if (hasSsh) {
            return ConnectionType.ssh;
        } else if (hasTelnet) {
            return ConnectionType.telnet;
        } else {
            return ConnectionType.none;
        }
    }
}
