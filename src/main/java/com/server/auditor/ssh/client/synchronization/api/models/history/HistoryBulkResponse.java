package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The server's answer to a history bulk: the entries it stored. */
public class HistoryBulkResponse {

    @SerializedName("objects")
    private List<HistoryRemote> objects = new ArrayList<>();

    public List<HistoryRemote> getObjects() {
        return objects;
    }
}
