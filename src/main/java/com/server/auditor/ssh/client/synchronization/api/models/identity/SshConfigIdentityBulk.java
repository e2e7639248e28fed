/*
 * Links one identity to one SSH config as a bulk sync record. Each side is held as an untyped
 * reference, while CommonBulkShareable keeps the local id, server id, update time and shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public class SshConfigIdentityBulk extends CommonBulkShareable {

    /**
     * Declared as Object, so any value Gson can serialize may be stored here and swapped later
     * through the setter, and the same holds for sshConfigId.
     */
    @SerializedName("identity")
    private Object identityId;

    @SerializedName("ssh_config")
    private Object sshConfigId;

    public SshConfigIdentityBulk(Object identityId, Object sshConfigId, Long localId,
                                 long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.identityId = identityId;
        this.sshConfigId = sshConfigId;
    }

    public final Object getIdentityId() {
        return identityId;
    }

    public final void setIdentityId(Object identityId) {
        this.identityId = identityId;
    }

    public final Object getSshConfigId() {
        return sshConfigId;
    }

    public final void setSshConfigId(Object sshConfigId) {
        this.sshConfigId = sshConfigId;
    }
}
