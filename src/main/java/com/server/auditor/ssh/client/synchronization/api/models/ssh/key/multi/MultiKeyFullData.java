/*
 * Reads a multi-key from a server answer: one @ContentCrypto content string, the server id, an
 * optional local id, the update time and the shared flag. content is public as well as readable
 * through getContent. setLocalId is the only way to change the other fields after Gson fills them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A multi-key (team key set of a user) as the server returns it in a bulk answer. */
public class MultiKeyFullData implements Shareable, CryptoErrorInterface {

    @ContentCrypto
    @SerializedName("content")
    public String content;

    /**
     * Primitive int, so a missing "id" leaves 0.
     */
    @SerializedName("id")
    private int mId;

    /**
     * Null until the answer carries "local_id" or setLocalId sets it.
     */
    @SerializedName("local_id")
    private Long mLocalId;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("is_shared")
    private boolean mIsShared;

    public String getContent() {
        return content;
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
     * Boxes the primitive, so the result is never null.
     */
    @Override
    public Boolean getShared() {
        return mIsShared;
    }

    public void setLocalId(Long mLocalId) {
        this.mLocalId = mLocalId;
    }
}
