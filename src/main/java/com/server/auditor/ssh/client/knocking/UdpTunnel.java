/*
 * Tunnel fixed to the UDP type, storing its int as the port.
 */
package com.server.auditor.ssh.client.knocking;

public class UdpTunnel extends Tunnel {

    public UdpTunnel(int value) {
        super(value);
    }

    @Override
    public Protocol getType() {
        return Protocol.UDP;
    }

}
