/*
 * Telnet config bulk payload with no fields of its own; it passes the server id, local id, update
 * time and sharing flag to CommonBulkShareable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public class TelnetConfigBulk extends CommonBulkShareable {

    public TelnetConfigBulk(Long idOnServer, long localId, String updatedTime, boolean isShared) {
        super(idOnServer, localId, updatedTime, isShared);
    }
}
