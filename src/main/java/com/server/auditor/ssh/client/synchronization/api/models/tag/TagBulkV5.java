/*
 * Tag bulk payload whose data travels as one "content" string marked with ContentCrypto. The
 * server id, local id, update time and sharing flag are passed to the TagBulk constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

public final class TagBulkV5 extends TagBulk {

    @ContentCrypto
    @SerializedName("content")
    public String content;

    public TagBulkV5(String content, Long idOnServer, long localId, String updatedTime,
                     boolean isShared) {
        super(idOnServer, localId, updatedTime, isShared);
        this.content = content;
    }

}
