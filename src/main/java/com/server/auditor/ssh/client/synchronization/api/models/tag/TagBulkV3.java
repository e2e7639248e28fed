/*
 * Tag bulk payload whose name travels in a "label" field marked with LabelCrypto. The server id,
 * local id, update time and sharing flag go to the TagBulk constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;

public final class TagBulkV3 extends TagBulk {

    @LabelCrypto
    @SerializedName("label")
    public String label;

    public TagBulkV3(String label, Long idOnServer, long localId, String updatedTime,
                     boolean isShared) {
        super(idOnServer, localId, updatedTime, isShared);
        this.label = label;
    }

}
