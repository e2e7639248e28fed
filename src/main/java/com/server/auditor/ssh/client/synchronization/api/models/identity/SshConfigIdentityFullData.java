/*
 * Holds one identity-to-SSH-config link as mapped from sync JSON, with each side as a
 * WithRecourseId, plus the server id, update time, shared flag and local id. Unlike
 * SshConfigIdentityBulk it uses typed references. Every field except id and isShared can be
 * changed through a setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public final class SshConfigIdentityFullData implements CryptoErrorInterface, Shareable {

    /**
     * Stays 0 unless read from JSON, because there is no setter.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("identity")
    public WithRecourseId identityId;

    @SerializedName("ssh_config")
    public WithRecourseId sshConfigId;

    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Primitive, so an absent key reads as false, and getShared boxes it and never returns null.
     */
    @SerializedName("is_shared")
    private boolean isShared;

    @SerializedName("local_id")
    private Long localId;

    @Override
    public int getId() {
        return id;
    }

    public final WithRecourseId getIdentityId() {
        return this.identityId;
    }

    public final void setIdentityId(WithRecourseId withRecourseId) {
        this.identityId = withRecourseId;
    }

    public final Long getLocalId() {
        return this.localId;
    }

    @Override
    public Boolean getShared() {
        return Boolean.valueOf(isShared);
    }

    public final WithRecourseId getSshConfigId() {
        return this.sshConfigId;
    }

    public final void setSshConfigId(WithRecourseId withRecourseId) {
        this.sshConfigId = withRecourseId;
    }

    public final String getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setLocalId(Long localId) {
        this.localId = localId;
    }

    public final void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
