package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A port forwarding rule as a bulk request sends it: its host by id (or a local reference). */
public class RuleBulk extends CommonBulkShareable {

    @Expose
    @SerializedName("host")
    private Object host;
    public RuleBulk(Object host, long idOnServer, long localId, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.host = host;
    }

    public Object getHost() {
        return host;
    }

    public void setHost(Object host) {
        this.host = host;
    }
}
