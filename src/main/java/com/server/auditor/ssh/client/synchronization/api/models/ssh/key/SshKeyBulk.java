package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** An SSH key as a bulk request sends it. */
public class SshKeyBulk extends CommonBulkShareable {

    public SshKeyBulk(Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
    }
}
