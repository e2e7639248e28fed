/*
 * Group bulk item that sends its name as a label field marked LabelCrypto and passes every other
 * value to the GroupBulk constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public final class GroupBulkV3 extends GroupBulk {

    @SerializedName("label")
    @LabelCrypto
    public String label;

    public GroupBulkV3(String label,
                       Object sshConfig,
                       Object identity,
                       Object groupSshConfig,
                       Long id,
                       long idOnServer,
                       String updatedAt,
                       boolean isShared) {
        super(id, idOnServer, sshConfig, identity, groupSshConfig, updatedAt, isShared);
        this.label = label;
    }

    /**
     * Fills in defaults when no values are given: a null label and null ids, server id 0, the
     * shared default update time, and not shared.
     */
    public GroupBulkV3() {
        this(null, null, null, null, null, 0L, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }

}
