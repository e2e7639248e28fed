package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

/** A connection history entry as the app sends it: its local id, time (UTC) and encrypted command. */
public class HistoryBaseModel {

    @SerializedName("local_id")
    private final int localId;

    @SerializedName("timestamp")
    private final String timestamp;

    @SerializedName("command")
    private final String command;

    public HistoryBaseModel(int localId, String timestamp, String command) {
        this.localId = localId;
        this.timestamp = timestamp;
        this.command = command;
    }

    public int getLocalId() {
        return localId;
    }
}
