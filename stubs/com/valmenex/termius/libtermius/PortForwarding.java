/*
 * Stand-in for libtermius' PortForwarding (the native libtermius is not here): a running port
 * forwarding of an SSH connection, and the port it is bound to.
 */
package com.valmenex.termius.libtermius;

public class PortForwarding {
    private final int mBindPort;

    PortForwarding(int bindPort) {
        mBindPort = bindPort;
    }

    public int getBindPort() {
        return mBindPort;
    }
}
