/*
 * Adds nothing to CommonBulkShareable: the constructor hands local id, server id, update time and
 * shared flag straight to it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A tag as a bulk request sends it. */
public class TagBulk extends CommonBulkShareable {

    public TagBulk(Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);

    }

}
