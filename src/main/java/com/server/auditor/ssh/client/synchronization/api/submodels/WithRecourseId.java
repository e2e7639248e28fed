package com.server.auditor.ssh.client.synchronization.api.submodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A reference to another item on the server, as the server nests it: its id and resource uri. */
public class WithRecourseId {

    @Expose
    @SerializedName("id")
    private long mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    public WithRecourseId() {
    }

    public WithRecourseId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getResourceUri() {
        return mResourceUri;
    }
}
