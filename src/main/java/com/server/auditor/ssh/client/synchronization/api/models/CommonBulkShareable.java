package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

/**
 * The fields every item of a bulk request carries: its local id, its id on the server (none while
 * the item was never sent: the local database keeps -1 then), the time of its last change and
 * whether it belongs to the shared vault.
 */
public class CommonBulkShareable implements Shareable {

    public static final Companion Companion = new Companion();

    @Expose
    @SerializedName("local_id")
    private Long localId;

    @Expose
    @SerializedName("id")
    private Long idOnServer;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("is_shared")
    private boolean isShared;

    public CommonBulkShareable(Long localId, long idOnServer, String updatedAt, boolean isShared) {
        this.localId = localId;
        this.idOnServer = idOnServer > 0 ? idOnServer : null;
        this.updatedAt = updatedAt;
        this.isShared = isShared;
    }

    public Long getLocalId() {
        return localId;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The change time of an item that has none yet: the start of the epoch. */
        public String getDefaultUpdatedAt() {
            return "1970-01-01T00:00:00";
        }
    }
}
