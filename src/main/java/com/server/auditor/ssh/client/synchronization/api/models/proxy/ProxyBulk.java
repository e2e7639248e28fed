package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A proxy as a bulk request sends it: its identity by id (or a local reference). */
public class ProxyBulk extends CommonBulkShareable {

    @Expose
    @SerializedName("identity")
    private Object identity;
    public ProxyBulk(Long localId, long idOnServer, Object identity, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.identity = identity;
    }

    public Object getIdentity() {
        return identity;
    }

    public void setIdentity(Object identity) {
        this.identity = identity;
    }
}
