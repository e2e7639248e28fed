package com.server.auditor.ssh.client.models.connections;

public enum ConnectionType {
    none,
    ssh,
    telnet,
    local,
    both_ssh_telnet;

    /** The kind of connection a URI scheme names: ssh and mosh are SSH, telnet is Telnet. */
    public static ConnectionType getConnectionType(String scheme) {
        if ("ssh".equals(scheme) || "mosh".equals(scheme)) {
            return ssh;
        }
        if ("telnet".equals(scheme)) {
            return telnet;
        }
        if ("local".equals(scheme)) {
            return local;
        }
        return none;
    }
}
