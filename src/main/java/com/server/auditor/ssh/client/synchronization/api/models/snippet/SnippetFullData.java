/*
 * Models one snippet with every field a sync payload may carry: the label, script and auto_close
 * of the older shape and the content of the newer one. It also holds the server id, update time,
 * shared flag and local id. Gson fills fields by their JSON names, and the methods only read them,
 * except setLocalId.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class SnippetFullData implements Shareable, CryptoErrorInterface {
    @SerializedName("script")
    @LabelCrypto
    public String script;
    @SerializedName("auto_close")
    private Boolean autoClose;
    @SerializedName("label")
    @LabelCrypto
    public String label;
    @SerializedName("content")
    @ContentCrypto
    public String content;
    /**
     * mId is a primitive int, so it stays 0 when the payload lacks id, whereas the Long local id
     * stays null instead.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    /**
     * Returns null when the payload has no auto_close field.
     */
    public Boolean getAutoClose() {
        return autoClose;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getLabel() {
        return label;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getScript() {
        return script;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Overwrites any local_id taken from the payload and accepts null.
     */
    public void setLocalId(final Long localId) { mLocalId = localId; }

}
