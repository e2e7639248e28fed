/*
 * Carries one port-knocking record for a change-password request: the server id, the shared flag,
 * the label and knocking strings, and a set name. The only constructor fills the set name with
 * portknocking_set.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class PortKnockingChangePasswordModel implements Shareable {
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    @Expose
    @SerializedName("id")
    private long mIdOnServer;
    @Expose
    @SerializedName("set_name")
    private final String mSetName;
    @SerializedName("label")
    @LabelCrypto
    public String label;
    @SerializedName("knocking")
    @LabelCrypto
    public String knocking;

    public PortKnockingChangePasswordModel(String label, String knocking, long id, boolean isShared) {
        // The set name is not a parameter, so every instance built here serializes set_name as
        // portknocking_set.
        mSetName = "portknocking_set";
        this.label = label;
        this.knocking = knocking;
        mIdOnServer = id;
        // The primitive argument is boxed, so getShared never returns null for objects built by
        // this constructor.
        this.isShared = isShared;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
