package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;

/** A refused bulk request whose answer still carries the server's time. */
public class BulkBadRequestWithNow {

    @SerializedName("now")
    public String mNow;
}
