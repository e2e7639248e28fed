/*
 * Carries one SSH key that a password change sends again. The fixed set name, server id and shared
 * flag carry @Expose, and the four key fields carry @LabelCrypto. The constructor only stores its
 * arguments, and getShared gives Shareable callers the flag.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

/** An SSH key as the old (pre-SRP) password change sends it again, its secrets encrypted with the new key. */
public class SshKeyChangePasswordModel implements Shareable {

    /**
     * This field is constant and the constructor never sets it, so every instance names
     * sshkeycrypt_set.
     */
    @SerializedName("set_name")
    @Expose
    private final String mSetName = "sshkeycrypt_set";

    @SerializedName("id")
    @Expose
    private long mIdOnServer;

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

    /**
     * The flag is a boxed Boolean, so a null passed to the constructor is kept, and getShared
     * returns null rather than false.
     */
    @SerializedName("is_shared")
    @Expose
    private Boolean isShared;

    public SshKeyChangePasswordModel(String label, String passphrase, String privateKey, String publicKey,
                                     long idOnServer, Boolean isShared) {
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.mIdOnServer = idOnServer;
        this.isShared = isShared;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
