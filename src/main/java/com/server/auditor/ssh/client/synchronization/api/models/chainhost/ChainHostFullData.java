/*
 * Holds one chain host entry as Gson reads it from the server's JSON: the SSH config it belongs
 * to, the ordered host ids of the chain, and the server id, update time and sharing flag. The
 * local id is the only field with a setter, so it is the one value filled in after
 * deserialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;
import java.util.List;

/** A chain of jump hosts as the server returns it in a bulk answer. */
public class ChainHostFullData implements Shareable, CryptoErrorInterface {

    @SerializedName("ssh_config")
    private WithRecourseId mSshConfigId;

    /**
     * Keeps the JSON order of "hosts_chain" and is null when the key is missing.
     */
    @SerializedName("hosts_chain")
    private List<Long> mHostIds;

    @SerializedName("id")
    private int mId;

    @SerializedName("local_id")
    private Long mLocalId;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Primitive, so a missing "is_shared" reads as false and getShared never returns null.
     */
    @SerializedName("is_shared")
    private boolean mIsShared;

    public WithRecourseId getSshConfigId() {
        return mSshConfigId;
    }

    public List<Long> getHostIds() {
        return mHostIds;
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
