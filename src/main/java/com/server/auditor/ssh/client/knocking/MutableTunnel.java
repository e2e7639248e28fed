/*
 * A tunnel whose protocol can be reassigned after construction, unlike the fixed-type subclasses.
 */
package com.server.auditor.ssh.client.knocking;

public class MutableTunnel extends Tunnel {
    private Protocol type;

    public MutableTunnel(int value, Protocol type) {
        super(value);
        this.type = type;
    }

    @Override
    public Protocol getType() {
        return type;
    }
    public void setType(Protocol type){
        this.type = type;
    }

    @Override
    public String toString() {
        // Port 22 with UDP gives 22:UDP; Pause is shortened, so 500 gives 500:P.
        String protocolName = type.name();
        if(type == Protocol.Pause) {
            protocolName = "P";
        }

        return getPort() + ":" + protocolName;
    }
}
