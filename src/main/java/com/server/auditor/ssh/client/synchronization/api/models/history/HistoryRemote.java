package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

/** A connection history entry as the server returns it: its command (encrypted), time and device. */
public class HistoryRemote {

    @SerializedName("id")
    private long id;

    @SerializedName("command")
    private String command;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("device")
    private Device device;

    public long getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Device getDevice() {
        return device;
    }

    /** The device that made the connection. */
    public static class Device {
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }
}
