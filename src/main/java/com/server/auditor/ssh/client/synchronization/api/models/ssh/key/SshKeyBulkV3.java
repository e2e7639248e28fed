/*
 * Holds one SSH key for a v3 bulk request. The constructor passes the sync metadata (local id,
 * server id, update time, shared flag) to the parent and keeps the four key strings as public
 * fields, which Gson names in snake_case.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;

/** An SSH key as a bulk request of the v3 schema sends it: field by field, each encrypted. */
public final class SshKeyBulkV3 extends SshKeyBulk {

    @SerializedName("label")
    @LabelCrypto
    public String label;

    @SerializedName("passphrase")
    @LabelCrypto
    public String passphrase;

    @SerializedName("private_key")
    @LabelCrypto
    public String privateKey;

    @SerializedName("public_key")
    @LabelCrypto
    public String publicKey;

    public SshKeyBulkV3(String label, String passphrase, String privateKey, String publicKey,
                        Long localId, long idOnServer, String updatedAt, boolean isShared) {
        // The parent is set up before the key fields; those fields are plain assignments, so null
        // strings are stored as given.
        super(localId, idOnServer, updatedAt, isShared);
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }
}
