package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** An identity as a bulk request sends it: its key by id (or a local reference). */
public class IdentityBulk extends CommonBulkShareable {

    @Expose
    @SerializedName("ssh_key")
    private Object sshKey;
    public IdentityBulk(Object sshKey, Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.sshKey = sshKey;
    }

    public Object getSshKey() {
        return sshKey;
    }

    public void setSshKey(Object sshKey) {
        this.sshKey = sshKey;
    }
}
