/*
 * Holds one identity as mapped to sync JSON, either as a @ContentCrypto content string or as
 * separate @LabelCrypto username, label and password. It also carries the server id, update time,
 * visibility, SSH key reference, shared flag and local id. Callers read it through getters, and
 * only the local id can be changed after the object is built.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class IdentityFullData implements Shareable, CryptoErrorInterface {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    @Expose
    @LabelCrypto
    @SerializedName("username")
    public String mUsername;

    @Expose
    @LabelCrypto
    @SerializedName("label")
    public String mLabel;

    @Expose
    @LabelCrypto
    @SerializedName("password")
    public String mPassword;

    /**
     * Backs getId for the interface and stays 0 when the JSON has no id key.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("is_visible")
    private boolean mIsVisible;

    @Expose
    @SerializedName("ssh_key")
    private WithRecourseId mSshKeyId;

    /**
     * Boxed, so getShared returns null when the key is absent, unlike SshConfigIdentityFullData,
     * which never does.
     */
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return mUsername;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public WithRecourseId getSshKeyId() {
        return mSshKeyId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    /**
     * This is the only setter, and it replaces whatever local id came with the JSON.
     */
    public void setLocalId(Long localId) {
        mLocalId = localId;
    }
}
