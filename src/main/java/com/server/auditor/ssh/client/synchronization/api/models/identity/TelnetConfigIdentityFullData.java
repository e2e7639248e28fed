/*
 * Holds, as Gson reads it from the server, the link between an identity and a Telnet config as two
 * references, plus the server id, update time and sharing flag. The local id is the only value set
 * later, through its setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/** The identity of a Telnet config as the server returns it in a bulk answer. */
public class TelnetConfigIdentityFullData implements Shareable, CryptoErrorInterface {

    /**
     * Either reference is null if its key is missing or null in the JSON.
     */
    @SerializedName("identity")
    private WithRecourseId identityId;

    @SerializedName("telnet_config")
    private WithRecourseId telnetConfigId;

    @SerializedName("id")
    private int mId;

    @SerializedName("local_id")
    private Long mLocalId;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Primitive, so getShared boxes it and never returns null.
     */
    @SerializedName("is_shared")
    private boolean mIsShared;

    public WithRecourseId getIdentityId() {
        return identityId;
    }

    public WithRecourseId getTelnetConfigId() {
        return telnetConfigId;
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
