/*
 * Holds one snippet in the newer bulk shape, where a content string sent as JSON field content,
 * tagged @ContentCrypto, stands in for label, script and auto_close. Local id, server id, update
 * time and the shared flag go to SnippetBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SnippetBulkV5 extends SnippetBulk {
    @SerializedName("content")
    @ContentCrypto
    public String content;

    // Kotlin default-arguments constructor: each set bit of mask selects the default value.
    public SnippetBulkV5(String content, Long localId, long id, String updatedAt, boolean shared, int mask,
                         DefaultConstructorMarker marker) {
        // Mask bits by parameter: 1 content, 4 id, 8 updatedAt, 0x10 shared. For example, mask
        // 0x1D gives null content, id 0, the default update time and shared false.
        this((mask & 1) != 0 ? null : content, localId, (mask & 4) != 0 ? 0L : id,
                (mask & 8) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (mask & 0x10) != 0 ? false : shared);
    }

    public SnippetBulkV5(String content, Long localId, long id, String updatedAt, boolean shared) {
        super(localId, id, updatedAt, shared);
        this.content = content;
    }
}
