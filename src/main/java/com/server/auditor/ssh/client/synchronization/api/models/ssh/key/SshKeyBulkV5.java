package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

/** An SSH key as a bulk request of the v5 schema sends it: its fields in one encrypted content. */
public final class SshKeyBulkV5 extends SshKeyBulk {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    public SshKeyBulkV5(String content, Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.content = content;
    }
}
