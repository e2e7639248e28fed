/*
 * Holds one proxy record in the newer bulk shape, where a content string sent as JSON field
 * content replaces type, hostname and port. Local id, server id, identity, update time and the
 * shared flag go to ProxyBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProxyBulkV5 extends ProxyBulk {
    @SerializedName("content")
    @ContentCrypto
    public String content;

    // Kotlin default-arguments constructor: each set bit of mask selects the default value.
    public ProxyBulkV5(String content, Object identity, Long localId, long id, String updatedAt, boolean shared,
                       int mask, DefaultConstructorMarker marker) {
        // Mask bits by parameter: 1 content, 2 identity, 8 id, 0x10 updatedAt, 0x20 shared. For
        // example, mask 0x08 keeps every argument except id, which becomes 0.
        this((mask & 1) != 0 ? null : content, (mask & 2) != 0 ? null : identity, localId, (mask & 8) != 0 ? 0L : id,
                (mask & 0x10) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (mask & 0x20) != 0 ? false : shared);
    }

    public ProxyBulkV5(String content, Object identity, Long localId,
                       long id, String updatedAt, boolean shared) {
        super(localId, id, identity, updatedAt, shared);
        this.content = content;
    }
}
