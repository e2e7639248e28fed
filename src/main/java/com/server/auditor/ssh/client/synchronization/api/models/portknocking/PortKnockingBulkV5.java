/*
 * Holds one port-knocking record in the newer bulk shape, where a single content string, sent as
 * JSON field content and tagged @ContentCrypto, replaces the separate label and knocking fields.
 * The sync fields go to PortKnockingBulk through the six-argument constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PortKnockingBulkV5 extends PortKnockingBulk {
    @SerializedName("content")
    @ContentCrypto
    public String content;

    // Kotlin default-arguments constructor: each set bit of mask selects the default value.
    public PortKnockingBulkV5(String content, Object identity, long localId, long id, String updatedAt, boolean shared,
                              int mask, DefaultConstructorMarker marker) {
        // Mask bits by parameter: 1 content, 2 identity, 4 localId, 8 id, 0x10 updatedAt, 0x20
        // shared. Mask 0x3F therefore yields the same values as the no-argument constructor.
        this((mask & 1) != 0 ? null : content, (mask & 2) == 0 ? identity : null, (mask & 4) != 0 ? 0L : localId,
                (mask & 8) == 0 ? id : 0L,
                (mask & 0x10) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (mask & 0x20) != 0 ? false : shared);
    }

    public PortKnockingBulkV5(String content, Object identity, long localId, long id, String updatedAt, boolean shared) {
        super(identity, localId, id, updatedAt, shared);
        this.content = content;
    }

    public PortKnockingBulkV5() {
        this(null, null, 0, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }
}
