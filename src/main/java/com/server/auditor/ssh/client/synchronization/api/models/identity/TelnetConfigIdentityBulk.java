/*
 * Links one identity to one Telnet config as a bulk sync record. Both sides are untyped
 * references, while CommonBulkShareable holds the local id, server id, update time and shared
 * flag. It mirrors SshConfigIdentityBulk with telnet_config in place of ssh_config.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public class TelnetConfigIdentityBulk extends CommonBulkShareable {

    @SerializedName("identity")
    private Object identityId;

    /**
     * Object-typed like identityId and replaceable through its setter, and it is written under the
     * telnet_config key.
     */
    @SerializedName("telnet_config")
    private Object telnetConfigId;

    public TelnetConfigIdentityBulk(Object identityId, Object telnetConfigId, Long localId,
                                    long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.identityId = identityId;
        this.telnetConfigId = telnetConfigId;
    }

    public final Object getIdentityId() {
        return identityId;
    }

    public final void setIdentityId(Object identityId) {
        this.identityId = identityId;
    }

    public final Object getTelnetConfigId() {
        return telnetConfigId;
    }

    public final void setTelnetConfigId(Object telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }
}
