package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

/** An SSH config of the v5 encryption schema: its settings in one encrypted content. */
public final class SshConfigBulkV5 extends SshConfigBulk {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    public SshConfigBulkV5(String content, Object proxy, Object startupSnippet, Long localId,
                           long idOnServer, String updatedAt, boolean isShared) {
        super(proxy, startupSnippet, localId, idOnServer, updatedAt, isShared);
        this.content = content;
    }
}
