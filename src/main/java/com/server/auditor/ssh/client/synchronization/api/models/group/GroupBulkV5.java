/*
 * Group bulk item that carries its data in a single content string marked ContentCrypto instead of
 * a label, handing the ids, update time and shared flag to GroupBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;

public final class GroupBulkV5 extends GroupBulk {

    @SerializedName("content")
    @ContentCrypto
    public String content;

    public GroupBulkV5(String content,
                       Object sshConfig,
                       Object identity,
                       Object groupSshConfig,
                       Long id,
                       long idOnServer,
                       String updatedAt,
                       boolean isShared) {
        super(id, idOnServer, sshConfig, identity, groupSshConfig ,updatedAt, isShared);
        this.content = content;
    }

}
