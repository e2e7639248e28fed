/*
 * Gson payload that links one tag to one host, with an update time and sharing flag. The full
 * constructor looks up both ids through the host and tag database adapters from ServiceLocator. An
 * id that has no match by remote id is replaced with a "set/id" string, so each reference holds
 * either a Long or a String, which is why both fields are typed Object. Subclasses add a local or
 * server id for the link itself.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class TagHostBulk implements Shareable {

    /**
     * Holds either the Long host id or a "host_set/<id>" String, depending on the lookup in the
     * constructor.
     */
    @Expose
    @SerializedName("host")
    private Object mHostId;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    @Expose
    @SerializedName("tag")
    private Object mTagId;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    /**
     * Leaves every field null and skips the database lookups.
     */
    public TagHostBulk() {
    }

    /**
     * ServiceLocator must already supply the hosts and tag adapters. The ids are stored before the
     * lookups so the formatting uses them. Example: hostId 42 with no match becomes "host_set/42",
     * while a matched id stays the Long 42.
     */
    public TagHostBulk(Long tagId, Long hostId, String updatedTime, boolean shared) {
        mTagId = tagId;
        mHostId = hostId;
        mUpdatedAt = updatedTime;
        DbAdapterAbstract hostsDbAdapter = ServiceLocator.getInstance().getHostsDb();
        DbAdapterAbstract tagDbAdapter = ServiceLocator.getInstance().getTagDb();
        // Items not found by remote id are referenced as "<set name>/<id>"
        if (hostsDbAdapter.getItemByRemoteId(hostId) == null) {
            mHostId = String.format("%s/%s", "host_set", mHostId);
        }
        if (tagDbAdapter.getItemByRemoteId(tagId) == null) {
            mTagId = String.format("%s/%s", "tag_set", mTagId);
        }
        isShared = shared;
    }

    public Object getHostId() {
        return mHostId;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public Object getTagId() {
        return mTagId;
    }

    public void setHostId(Object hostId) {
        mHostId = hostId;
    }

    public void setTagId(Object tagId) {
        mTagId = tagId;
    }

}
