/*
 * Holds one host as Gson reads it from the server: label, address and content, OS name, last
 * interaction date, backspace type, references to its SSH and Telnet configs and its group, and
 * the server id, update time and sharing flag. Each field is read through a getter, and only the
 * local id can be set.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/** A host as the server returns it in a bulk answer. */
public class HostFullData implements Shareable, CryptoErrorInterface {

    /**
     * The three public fields carry the crypto annotations (LabelCrypto for label and address,
     * ContentCrypto for content); the private fields carry none.
     */
    @LabelCrypto
    @SerializedName("label")
    public String label;

    @LabelCrypto
    @SerializedName("address")
    public String address;

    @ContentCrypto
    @SerializedName("content")
    public String content;

    @SerializedName("os_name")
    private String mOsName;

    @SerializedName("interaction_date")
    private String mInteractionDate;

    @SerializedName("backspace")
    private String mBackspaceType;

    /**
     * These three are references, not embedded objects, and each is null when its key is missing
     * or null in the JSON.
     */
    @SerializedName("ssh_config")
    private WithRecourseId mSshConfig;

    @SerializedName("telnet_config")
    private WithRecourseId mTelnetConfig;

    @SerializedName("group")
    private WithRecourseId mGroup;

    /**
     * An int here, while the local id is a Long that stays null until it is set.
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

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getOsName() {
        return mOsName;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public String getBackspaceType() {
        return mBackspaceType;
    }

    public WithRecourseId getSshConfig() {
        return mSshConfig;
    }

    public WithRecourseId getTelnetConfig() {
        return mTelnetConfig;
    }

    public WithRecourseId getGroup() {
        return mGroup;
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
