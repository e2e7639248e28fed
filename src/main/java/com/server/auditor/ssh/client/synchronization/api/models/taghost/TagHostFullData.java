/*
 * Holds a tag-host link read from a server answer: tag and host ids, its own server id, an
 * optional local id, the update time and the shared flag. Gson fills the fields, and setLocalId is
 * the single setter for linking a local row afterwards.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A tag on a host as the server returns it in a bulk answer. */
public class TagHostFullData implements Shareable, CryptoErrorInterface {

    /**
     * Primitive ints: a missing "tag", "host" or "id" key reads as 0.
     */
    @SerializedName("tag")
    private int mTagId;

    @SerializedName("host")
    private int mHostId;

    @SerializedName("id")
    private int mId;

    /**
     * Boxed Long, so it stays null when the key is absent.
     */
    @SerializedName("local_id")
    private Long mLocalId;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("is_shared")
    private boolean mIsShared;

    public int getTagId() {
        return mTagId;
    }

    public int getHostId() {
        return mHostId;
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
