/*
 * Holds one group as Gson reads it from the server: label and content as they arrive, references
 * to its SSH and Telnet configs and parent group, and the server id, update time and sharing flag;
 * only the local id has a setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/** A group as the server returns it in a bulk answer. */
public class GroupFullData implements Shareable, CryptoErrorInterface {

    /**
     * Public, unlike the other fields, and tagged with LabelCrypto, while content carries
     * ContentCrypto.
     */
    @LabelCrypto
    @SerializedName("label")
    public String label;

    @ContentCrypto
    @SerializedName("content")
    public String content;

    @SerializedName("ssh_config")
    private WithRecourseId mSshConfigId;

    @SerializedName("telnet_config")
    private WithRecourseId mTelnetConfigId;

    /**
     * Null for a group with no parent; ReorderGroupUtil reads its id to put parents before
     * children.
     */
    @SerializedName("parent_group")
    private WithRecourseId mParentGroupId;

    /**
     * An int, while the local id is a Long, so callers widen it, as ReorderGroupUtil does with a
     * cast to long.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("local_id")
    private Long mLocalId;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("is_shared")
    private boolean mIsShared;

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public WithRecourseId getSshConfigId() {
        return mSshConfigId;
    }

    public WithRecourseId getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public WithRecourseId getParentGroupId() {
        return mParentGroupId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public Boolean getShared() {
        return mIsShared;
    }

    public void setLocalId(Long mLocalId) {
        this.mLocalId = mLocalId;
    }
}
