/*
 * Stand-in for libtermius' KnownhostAlias (the native libtermius is not here): the host and port
 * under which a server's key is kept in the known hosts when it is reached through a forwarded port.
 */
package com.valmenex.termius.libtermius;

public class KnownhostAlias {
    private final String mHost;
    private final String mPort;

    public KnownhostAlias(String host, String port) {
        mHost = host;
        mPort = port;
    }

    public String getHost() {
        return mHost;
    }

    public String getPort() {
        return mPort;
    }
}
