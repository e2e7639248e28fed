/*
 * Adds no fields; every value goes to CommonBulkShareable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A snippet as a bulk request sends it. */
public class SnippetBulk extends CommonBulkShareable {

    /**
     * Unlike KnownHostBulk, takes localId first as a boxed Long, so it may be null.
     */
    public SnippetBulk(Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);

    }

}
