/*
 * Adds no fields of its own; all its data goes to CommonBulkShareable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A known host as a bulk request sends it. */
public class KnownHostBulk extends CommonBulkShareable {

    /**
     * Takes idOnServer before localId, the reverse of the super call; localId is a primitive and
     * so never null.
     */
    public KnownHostBulk(long idOnServer, long localId, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);

    }

}
