/*
 * Base for tunnel entries: holds a mutable port, while subclasses report their Protocol via
 * getType.
 */
package com.server.auditor.ssh.client.knocking;

public abstract class Tunnel {
    private int port = 0;

    public Tunnel(int value) {
        this.port = value;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public abstract Protocol getType();
}
