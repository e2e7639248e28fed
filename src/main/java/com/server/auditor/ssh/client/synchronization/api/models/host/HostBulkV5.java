/*
 * Carries one host record in the version-5 bulk shape, where the host's own fields are packed into
 * a single content string marked @ContentCrypto. The references and sync metadata go to HostBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

public final class HostBulkV5 extends HostBulk {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    public HostBulkV5(String content, Object groupId, Object identityId,
                      Object sshConfigId, Long localId, long idOnServer,
                      String updatedAt, boolean isShared) {
        super(groupId, identityId, sshConfigId, localId, idOnServer, updatedAt, isShared);
        this.content = content;
    }
}
