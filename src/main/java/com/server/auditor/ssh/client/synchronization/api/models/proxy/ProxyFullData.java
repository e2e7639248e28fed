/*
 * Models one proxy record with every field a sync payload may carry: the type, hostname and port
 * of the older shape and the content of the newer one. It also holds the server id, local id,
 * update time, shared flag and linked identity. Gson maps each field by its JSON name. Apart from
 * setLocalId, the methods only read fields, and setLocalId lets callers attach a local id after
 * the object is built.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class ProxyFullData implements Shareable, CryptoErrorInterface {
    @SerializedName("type")
    @Expose
    public String mType;
    @SerializedName("hostname")
    @Expose
    @LabelCrypto
    public String mHostname;
    @SerializedName("port")
    @Expose
    public Integer mPort;
    @SerializedName("content")
    @ContentCrypto
    public String content;
    /**
     * id is a primitive int, so a payload with no id yields 0, while the Long local id stays null.
     */
    @SerializedName("id")
    @Expose
    private int mId;
    @SerializedName("is_shared")
    @Expose
    private Boolean isShared;
    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;
    /**
     * The JSON name is identity, while the getter is named getIdentityId.
     */
    @SerializedName("identity")
    @Expose
    private WithRecourseId mIdentityId;
    @SerializedName("local_id")
    @Expose
    private Long mLocalId;

    public String getContent() {
        return content;
    }

    public String getHostname() {
        return mHostname;
    }

    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public Integer getPort() {
        return mPort;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getType() {
        return mType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Returns the same updated_at value as getUpdatedAt.
     */
    public String getUpdatedTime() {
        return mUpdatedAt;
    }

    /**
     * This is the only setter; it replaces whatever local_id the payload gave and also accepts
     * null.
     */
    public void setLocalId(final Long localId) { mLocalId = localId; }
}
