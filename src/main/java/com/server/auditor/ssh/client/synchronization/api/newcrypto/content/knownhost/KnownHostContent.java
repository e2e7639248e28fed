package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.knownhost;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class KnownHostContent {

    @SerializedName("hostnames")
    private final String hostname;

    @SerializedName("key")
    private final String publicKey;

    @SerializedName("version")
    private final int version;

    public KnownHostContent(String hostname, String publicKey, int version) {
        this.hostname = hostname;
        this.publicKey = publicKey;
        this.version = version;
    }

    public KnownHostContent(String hostname, String publicKey) {
        this(hostname, publicKey, 1);
    }

    public String getHostname() {
        return hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getVersion() {
        return version;
    }
}
