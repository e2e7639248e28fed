package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The history entries to add and the ids on the server of those to delete. */
public class HistoryBulkRequest {

    @SerializedName("objects")
    private final List<HistoryBaseModel> objects;

    @SerializedName("deleted_objects")
    private final List<Long> deletedObjects;

    public HistoryBulkRequest(List<HistoryBaseModel> objects, List<Long> deletedObjects) {
        this.objects = objects;
        this.deletedObjects = deletedObjects;
    }
}
