/*
 * Extends ApiKey with the synced objects returned in a device password recovery response. The
 * constructor forwards only the user, the key and both salts, so terminalObjects comes from the
 * terminal_objects key during deserialization or from direct assignment.
 */
package com.server.auditor.ssh.client.synchronization.api.models.password;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;

public final class DevicePasswordRecoveryResponse extends ApiKey {

    @SerializedName("terminal_objects")
    public BulkModelFullData terminalObjects;

    public DevicePasswordRecoveryResponse(String user, String key, String salt, String hmacSalt) {
        super(user, key, salt, hmacSalt);
    }
}
