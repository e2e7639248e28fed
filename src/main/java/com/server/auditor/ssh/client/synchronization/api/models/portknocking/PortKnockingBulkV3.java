/*
 * Holds one port-knocking record in the older bulk shape, where label and knocking are sent as
 * separate JSON fields, each tagged @LabelCrypto. The two shorter constructors lead into the
 * seven-argument one. That constructor passes identity, local id, server id, update time and the
 * shared flag to PortKnockingBulk and keeps the two strings here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PortKnockingBulkV3 extends PortKnockingBulk {
    @SerializedName("label")
    @LabelCrypto
    public String label;
    @SerializedName("knocking")
    @LabelCrypto
    public String knocking;

    // Kotlin default-arguments constructor: each set bit of mask selects the default value.
    public PortKnockingBulkV3(String label, String knocking, Object identity, long localId, long id,
                              String updatedAt, boolean shared, int mask, DefaultConstructorMarker marker) {
        // Mask bits follow parameter order: 1 label, 2 knocking, 4 identity, 8 localId, 0x10 id,
        // 0x20 updatedAt, 0x40 shared. For example, mask 0x21 nulls label and takes the default
        // update time, and every other argument passes through unchanged.
        this((mask & 1) != 0 ? null : label, (mask & 2) != 0 ? null : knocking, (mask & 4) == 0 ? identity : null,
                (mask & 8) != 0 ? 0L : localId, (mask & 0x10) == 0 ? id : 0L,
                (mask & 0x20) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (mask & 0x40) != 0 ? false : shared);
    }

    public PortKnockingBulkV3(String label, String knocking, Object identity, long localId, long id,
                              String updatedAt, boolean shared) {
        super(identity, localId, id, updatedAt, shared);
        this.label = label;
        this.knocking = knocking;
    }

    /**
     * Builds an empty record with null strings and identity, zero ids, the default update time and
     * shared set to false.
     */
    public PortKnockingBulkV3() {
        this(null, null, null,
                0, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }
}
