package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A multi-key as a bulk request sends it: its keys in one encrypted content. */
public class MultiKeyBulk extends CommonBulkShareable {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    public MultiKeyBulk(String content, Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.content = content;
    }
}
