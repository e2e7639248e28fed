/*
 * Models a known-host record for bulk sync as one content string under the JSON key content,
 * marked ContentCrypto, in place of the separate hostname and key fields of KnownHostBulkV3. The
 * id, local id, update time and shared flag go to KnownHostBulk. Each constructor ends in the
 * five-argument one.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class KnownHostBulkV5 extends KnownHostBulk {

    @ContentCrypto
    @SerializedName("content")
    public String content;

    public KnownHostBulkV5(String content, long idOnServer, long localId, String updatedAt, boolean isShared) {
        super(idOnServer, localId, updatedAt, isShared);
        this.content = content;
    }

    // Default-arguments constructor: each set bit in defaultsMask replaces the matching argument with its default.
    public KnownHostBulkV5(String content, long idOnServer, long localId, String updatedAt, boolean isShared,
            int defaultsMask, DefaultConstructorMarker marker) {
        // Bits map as content 1, idOnServer 2, localId 4, updatedAt 8 and isShared 0x10, so mask
        // 0x06 sets both ids to 0.
        this((defaultsMask & 1) != 0 ? null : content, (defaultsMask & 2) != 0 ? 0L : idOnServer,
                (defaultsMask & 4) != 0 ? 0L : localId,
                (defaultsMask & 8) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (defaultsMask & 0x10) != 0 ? false : isShared);
    }

    public KnownHostBulkV5() {
        this(null, 0, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }

}
