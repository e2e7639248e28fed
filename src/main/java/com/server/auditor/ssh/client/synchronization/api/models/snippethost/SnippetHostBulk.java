package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

/** A snippet attached to a host as a bulk request sends it (as TagHostBulk does for tags); the adapter
 * that builds it turns the ids of items not yet on the server into local references. */
public class SnippetHostBulk implements Shareable {

    @Expose
    @SerializedName("host")
    private Object mHostId;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    @Expose
    @SerializedName("snippet")
    private Object mSnippetId;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public SnippetHostBulk() {
    }

    public SnippetHostBulk(Long snippetId, Long hostId, String updatedTime, boolean shared) {
        mSnippetId = snippetId;
        mHostId = hostId;
        mUpdatedAt = updatedTime;
        isShared = shared;
    }

    public Object getHostId() {
        return mHostId;
    }

    public void setHostId(Object hostId) {
        mHostId = hostId;
    }

    public Object getSnippetId() {
        return mSnippetId;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
