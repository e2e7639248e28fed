/*
 * Tunnel fixed to the Pause type, storing its int as the port.
 */
package com.server.auditor.ssh.client.knocking;

public class PauseTunnel extends Tunnel{

    public PauseTunnel(int value) {
        super(value);
    }

    @Override
    public Protocol getType() {
        return Protocol.Pause;
    }

}
