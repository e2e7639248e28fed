/*
 * Carries one known host's hostname, public key, server id and shared flag as a Gson payload; the
 * constructor sets the values and the getters read them back. Every field has @Expose, so a Gson
 * instance that only handles exposed fields still writes all of them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class KnownHostChangePasswordModel implements Shareable {

    /**
     * Final and fixed to knownhost_set, so every serialized instance carries the same set_name
     * whatever the constructor received.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "knownhost_set";

    @Expose
    @LabelCrypto
    @SerializedName("hostnames")
    public String mHostname;

    @Expose
    @LabelCrypto
    @SerializedName("key")
    public String mPublicKey;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * Boxed, so getShared returns null when the constructor was given null.
     */
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    public KnownHostChangePasswordModel(String hostname, String publicKey, long idOnServer, Boolean isShared) {
        this.mHostname = hostname;
        this.mPublicKey = publicKey;
        this.mIdOnServer = idOnServer;
        this.isShared = isShared;
    }

    public String getHostname() {
        return mHostname;
    }

    public long getIdOnServer() {
        return mIdOnServer;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
