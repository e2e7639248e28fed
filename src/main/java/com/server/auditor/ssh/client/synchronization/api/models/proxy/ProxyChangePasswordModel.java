/*
 * Carries one proxy record for a change-password request: type, hostname, port, server id, shared
 * flag and a set name fixed to proxycommand_set. Every field has @Expose, and the getters return
 * the stored values unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class ProxyChangePasswordModel implements Shareable {
    @Expose
    @SerializedName("id")
    private long mIdOnServer;
    @Expose
    @SerializedName("type")
    public String mType;
    @Expose
    @SerializedName("hostname")
    @LabelCrypto
    public String mHostname;
    @Expose
    @SerializedName("port")
    public Integer mPort;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    @Expose
    @SerializedName("set_name")
    private final String mSetName;

    public ProxyChangePasswordModel(String type, String hostname, Integer port, long mIdOnServer, Boolean isShared) {
        // The set name is not a parameter, so each instance built here reports proxycommand_set.
        mSetName = "proxycommand_set";
        mType = type;
        mHostname = hostname;
        mPort = port;
        // isShared is a Boolean parameter here, unlike the boolean in the port-knocking model, so
        // a null passed in is kept and returned by getShared.
        this.isShared = isShared;
        this.mIdOnServer = mIdOnServer;
    }

    public String getHostname() {
        return mHostname;
    }

    public long getIdOnServer() {
        return mIdOnServer;
    }

    public Integer getPort() {
        return mPort;
    }

    public String getType() {
        return mType;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
