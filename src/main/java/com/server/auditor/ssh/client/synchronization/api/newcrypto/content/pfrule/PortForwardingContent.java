/*
 * Holds a port forwarding rule's fields as Gson reads and writes them in the item's JSON content:
 * rule type, bound address, local and remote ports, host name, label and a version number. Every
 * field is final and set once by a constructor, and the getters return the values as stored.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.pfrule;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class PortForwardingContent {

    @SerializedName("pf_type")
    private final String type;

    @SerializedName("bound_address")
    private final String boundAddress;

    /**
     * The ports are boxed Integer, so a rule can have no local or remote port, and the field then
     * stays null rather than 0.
     */
    @SerializedName("local_port")
    private final Integer localPort;

    @SerializedName("remote_port")
    private final Integer remotePort;

    @SerializedName("hostname")
    private final String hostname;

    @SerializedName("label")
    private final String label;

    @SerializedName("version")
    private final int version;

    public PortForwardingContent(String type, String boundAddress, Integer localPort, Integer remotePort, String hostname, String label, int version) {
        this.type = type;
        this.boundAddress = boundAddress;
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.hostname = hostname;
        this.label = label;
        this.version = version;
    }

    /**
     * Passes version 1 on to the full constructor, so code that builds new content does not choose
     * the number itself.
     */
    public PortForwardingContent(String type, String boundAddress, Integer localPort, Integer remotePort, String hostname, String label) {
        this(type, boundAddress, localPort, remotePort, hostname, label, 1);
    }

    public String getType() {
        return type;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public String getHostname() {
        return hostname;
    }

    public String getLabel() {
        return label;
    }

    public int getVersion() {
        return version;
    }
}
