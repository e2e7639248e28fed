/*
 * Models a port-forwarding rule for bulk sync as one content string under the JSON key content,
 * marked ContentCrypto, in place of the separate fields of RuleBulkV3. The parent, ids, update
 * time and shared flag go to RuleBulk. Each constructor ends in the six-argument one.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RuleBulkV5 extends RuleBulk {

    @ContentCrypto
    @SerializedName("content")
    public String content;

    public RuleBulkV5(String content, Object parent, long idOnServer, long localId, String updatedAt, boolean isShared) {
        super(parent, idOnServer, localId, updatedAt, isShared);
        this.content = content;
    }

    // Default-arguments constructor: each set bit in defaultsMask replaces the matching argument with its default.
    public RuleBulkV5(String content, Object parent, long idOnServer, long localId, String updatedAt,
            boolean isShared, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits map as content 1, parent 2, idOnServer 4, localId 8, updatedAt 0x10 and isShared
        // 0x20, so mask 0x21 gives null content and a false isShared.
        this((defaultsMask & 1) != 0 ? null : content, (defaultsMask & 2) != 0 ? null : parent,
                (defaultsMask & 4) != 0 ? 0L : idOnServer, (defaultsMask & 8) != 0 ? 0L : localId,
                (defaultsMask & 0x10) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (defaultsMask & 0x20) != 0 ? false : isShared);
    }

    /**
     * Gives deserializers an instance whose absent fields stay null, zero, the default update time
     * or false.
     */
    public RuleBulkV5() {
        this(null, null, 0, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }
}
