/*
 * Carries one identity in the version-5 bulk shape, with its fields packed into a single content
 * string marked @ContentCrypto. The group reference and sync metadata are passed to IdentityBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

public final class IdentityBulkV5 extends IdentityBulk {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    public IdentityBulkV5(String content, Object groupId, Long localId, long idOnServer,
                          String updatedAt, boolean isShared) {
        super(groupId, localId, idOnServer, updatedAt, isShared);
        this.content = content;
    }
}
