/*
 * Reads an SSH key from a server answer. It holds the four per-field @LabelCrypto strings (label,
 * private key, public key and passphrase) together with the single public @ContentCrypto content,
 * plus the creation time, server id, local id, update time and shared flag. The label fields are
 * private and reached only through getters. setLocalId is the only setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** An SSH key as the server returns it in a bulk answer. */
public class SshKeyFullData implements Shareable, CryptoErrorInterface {

    @LabelCrypto
    @SerializedName("label")
    private String mLabel;

    @LabelCrypto
    @SerializedName("private_key")
    private String mPrivateKey;

    @LabelCrypto
    @SerializedName("public_key")
    private String mPublicKey;

    @LabelCrypto
    @SerializedName("passphrase")
    private String mPassphrase;

    /**
     * Public, unlike the other strings, so it can be reassigned without a setter.
     */
    @ContentCrypto
    @SerializedName("content")
    public String content;

    /**
     * Kept as the raw string from "created_at"; nothing here parses it.
     */
    @SerializedName("created_at")
    private String mCreatedTime;

    /**
     * Primitive int, so a missing "id" reads as 0.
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
        return mLabel;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return mCreatedTime;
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

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    @Override
    public Boolean getShared() {
        return mIsShared;
    }

    public void setLocalId(Long mLocalId) {
        this.mLocalId = mLocalId;
    }
}
