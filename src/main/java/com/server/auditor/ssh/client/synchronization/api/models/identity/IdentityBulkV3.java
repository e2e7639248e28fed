/*
 * Carries one identity in the version-3 bulk shape. Username, label and password are separate JSON
 * keys marked @LabelCrypto, next to a visibility flag. The group reference and sync metadata are
 * handed to IdentityBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public final class IdentityBulkV3 extends IdentityBulk {

    @SerializedName("username")
    @LabelCrypto
    public String username;

    @SerializedName("label")
    @LabelCrypto
    public String label;

    @SerializedName("password")
    @LabelCrypto
    public String password;

    /**
     * Boxed so it can be null, which is the value the no-argument constructor leaves here.
     */
    @SerializedName("is_visible")
    private Boolean isVisible;

    public Boolean isVisible() {
        return isVisible;
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public IdentityBulkV3(String username, String label, String password, Boolean isVisible,
                          Object groupId, Long localId, long idOnServer,
                          String updatedAt, boolean isShared) {
        super(groupId, localId, idOnServer, updatedAt, isShared);
        this.username = username;
        this.label = label;
        this.password = password;
        this.isVisible = isVisible;
    }

    /**
     * Chains with null fields and group, idOnServer 0, the shared default updatedAt and not
     * shared.
     */
    public IdentityBulkV3() {
        this(null, null, null, null,
                null, null, 0L, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }
}
