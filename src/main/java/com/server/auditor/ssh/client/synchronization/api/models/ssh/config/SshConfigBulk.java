package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** An SSH config as a bulk request sends it: its proxy and startup snippet by id (or a local reference). */
public class SshConfigBulk extends CommonBulkShareable {

    @Expose
    @SerializedName("proxycommand")
    private Object proxy;

    @Expose
    @SerializedName("startup_snippet")
    private Object startupSnippet;

    public SshConfigBulk(Object proxy, Object startupSnippet, Long localId, long idOnServer,
                         String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.proxy = proxy;
        this.startupSnippet = startupSnippet;
    }

    public Object getProxy() {
        return proxy;
    }

    public Object getStartupSnippet() {
        return startupSnippet;
    }
}
