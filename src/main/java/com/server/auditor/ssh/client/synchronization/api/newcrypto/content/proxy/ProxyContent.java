/*
 * Holds a proxy's type, host name, port and version as Gson maps them to and from the item's JSON
 * content. The fields are final and set once through a constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.proxy;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class ProxyContent {

    @SerializedName("type")
    private final String type;

    @SerializedName("hostname")
    private final String hostname;

    /**
     * The port is boxed, so a proxy without a port keeps null here instead of 0.
     */
    @SerializedName("port")
    private final Integer port;

    @SerializedName("version")
    private final int version;

    public ProxyContent(String type, String hostname, Integer port, int version) {
        this.type = type;
        this.hostname = hostname;
        this.port = port;
        this.version = version;
    }

    /**
     * Shorthand for new content; it stores version 1.
     */
    public ProxyContent(String type, String hostname, Integer port) {
        this(type, hostname, port, 1);
    }

    public String getType() {
        return type;
    }

    public String getHostname() {
        return hostname;
    }

    public Integer getPort() {
        return port;
    }

    public int getVersion() {
        return version;
    }
}
