/*
 * Telnet config payload that sends its settings as one ContentCrypto-marked "content" string
 * instead of separate fields. The nullable server id, local id, update time and sharing flag go to
 * TelnetConfigBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

public final class TelnetConfigBulkV5 extends TelnetConfigBulk {

    @ContentCrypto
    @SerializedName("content")
    public String content;

    public TelnetConfigBulkV5(String content, Long idOnServer, long localId, String updatedTime,
                              boolean isShared) {
        super(idOnServer, localId, updatedTime, isShared);
        this.content = content;
    }
}
