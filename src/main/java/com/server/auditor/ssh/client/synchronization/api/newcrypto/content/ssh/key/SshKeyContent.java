/*
 * Holds an SSH key's label, passphrase, private and public key text and version as Gson maps them
 * to the item's JSON content. The key material and the passphrase are plain strings on the object,
 * so anything that logs or serializes the object carries them too.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.key;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class SshKeyContent {

    @SerializedName("label")
    private final String label;

    @SerializedName("passphrase")
    private final String passphrase;

    @SerializedName("private_key")
    private final String privateKey;

    @SerializedName("public_key")
    private final String publicKey;

    @SerializedName("version")
    private final int version;

    public SshKeyContent(String label, String passphrase, String privateKey, String publicKey, int version) {
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.version = version;
    }

    /**
     * Fills the version with 1, as the short constructors of the other content classes do.
     */
    public SshKeyContent(String label, String passphrase, String privateKey, String publicKey) {
        this(label, passphrase, privateKey, publicKey, 1);
    }

    public String getLabel() {
        return label;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getVersion() {
        return version;
    }
}
