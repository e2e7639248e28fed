/*
 * Tunnel fixed to the TCP type, storing its int as the port.
 */
package com.server.auditor.ssh.client.knocking;

public class TcpTunnel extends Tunnel {

    public TcpTunnel(int value) {
        super(value);
    }

    @Override
    public Protocol getType() {
        return Protocol.TCP;
    }

}
