package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.multikey;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class MultiKeyContent {

    @SerializedName("name")
    private final String name;

    @SerializedName("username")
    private final String username;

    @SerializedName("version")
    private final int version;

    public MultiKeyContent(String name, String username, int version) {
        this.name = name;
        this.username = username;
        this.version = version;
    }

    public MultiKeyContent(String name, String username) {
        this(name, username, 1);
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public int getVersion() {
        return version;
    }
}
