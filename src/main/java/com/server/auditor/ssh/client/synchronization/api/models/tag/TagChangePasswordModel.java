/*
 * Gson model for one tag that holds its server id, sharing flag and LabelCrypto-marked label. It
 * also holds a fixed set name that marks the record as part of "tag_set".
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class TagChangePasswordModel implements Shareable {
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Override
    public Boolean getShared() {
        return isShared;
    }

    @LabelCrypto
    @SerializedName("label")
    public String label;
    @Expose
    @SerializedName("id")
    private long mIdOnServer;
    /**
     * Final with no setter, so each constructor must assign it; both assign the same "tag_set"
     * value.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName;

    public TagChangePasswordModel() {
        mSetName = "tag_set";
    }

    /**
     * isShared is a boxed Boolean and may be null, in which case getShared also returns null.
     */
    public TagChangePasswordModel(String label, long idOnServer, Boolean isShared) {
        mSetName = "tag_set";
        this.label = label;
        this.isShared = isShared;
        mIdOnServer = idOnServer;
    }
}
