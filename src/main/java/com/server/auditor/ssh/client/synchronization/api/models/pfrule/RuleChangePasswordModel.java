/*
 * Carries one port-forwarding rule's fields, server id and shared flag as a Gson payload tagged
 * with the set name pfrule_set. The constructor sets every value once. Only getShared reads a
 * value back; the other fields are exposed through serialization or as public fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class RuleChangePasswordModel implements Shareable {

    /**
     * Final and constant, so every serialized instance sends pfrule_set as set_name.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "pfrule_set";

    @Expose
    @SerializedName("pf_type")
    public String mType;

    @Expose
    @SerializedName("hostname")
    @LabelCrypto
    public String mHost;

    @ContentCrypto(decryptionFallback = DecryptionFallback.UNCHANGED)
    @SerializedName("label")
    public String mLabel;

    @Expose
    @SerializedName("bound_address")
    private String mBoundAddress;

    @Expose
    @SerializedName("local_port")
    private Integer mLocalPort;

    @Expose
    @SerializedName("remote_port")
    private Integer mRemotePort;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    /**
     * The parameter order label, type, boundAddress, host, localPort, remotePort differs from the
     * order used by RuleBulkV3. Four of these parameters are Strings, so callers must line
     * arguments up by name, because a swap compiles.
     */
    public RuleChangePasswordModel(String label, String type, String boundAddress, String host, Integer localPort, Integer remotePort,  long idOnServer, Boolean isShared) {

        this.mIdOnServer = idOnServer;
        this.mType = type;
        this.mBoundAddress = boundAddress;
        this.mLocalPort = localPort;
        this.mRemotePort = remotePort;
        this.mHost = host;
        this.mLabel = label;
        this.isShared = isShared;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
