/*
 * Holds one snippet in the older bulk shape: label and script, both tagged @LabelCrypto, plus an
 * auto_close flag. The seven-argument constructor passes local id, server id, update time and the
 * shared flag to SnippetBulk. No identity is involved, unlike in the proxy and port-knocking
 * bulks.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SnippetBulkV3 extends SnippetBulk {
    @SerializedName("label")
    @LabelCrypto
    public String label;
    @SerializedName("script")
    @LabelCrypto
    public String script;
    /**
     * autoClose is a Boolean, so null means no value was given, which is distinct from false.
     */
    @SerializedName("auto_close")
    public Boolean autoClose;

    // Kotlin default-arguments constructor: each set bit of mask selects the default value.
    public SnippetBulkV3(String label, String script, Boolean autoClose, Long localId, long id, String updatedAt,
                         boolean shared, int mask, DefaultConstructorMarker marker) {
        // Mask bits by parameter: 1 label, 2 script, 4 autoClose, 0x10 id, 0x20 updatedAt, 0x40
        // shared. Mask 0x07 thus clears all three snippet fields and keeps the sync fields.
        this((mask & 1) != 0 ? null : label, (mask & 2) != 0 ? null : script, (mask & 4) != 0 ? null : autoClose,
                localId, (mask & 0x10) != 0 ? 0L : id,
                (mask & 0x20) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (mask & 0x40) != 0 ? false : shared);
    }

    public SnippetBulkV3(String label, String script, Boolean autoClose, Long localId, long id, String updatedAt, boolean shared) {
        super(localId, id, updatedAt, shared);
        this.label = label;
        this.script = script;
        this.autoClose = autoClose;
    }

}
