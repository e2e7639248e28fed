/*
 * Builds PortForwardingSessionTransport instances from the SSH options held by the base class and
 * the single rule passed to the constructor, attaching that rule so connect() can use it.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.terminal.factory.transport.ssh.base.TransportCreator;

public final class PortForwardingTransportCreator extends TransportCreator<PortForwardingSessionTransport> {
    private IPFRule portForwardingRule;

    public PortForwardingTransportCreator(SshOptions sshOptions,
                                          IPFRule portForwardingRule) {
        super(sshOptions);

        this.portForwardingRule = portForwardingRule;
    }

    /**
     * Each call returns a new transport bound to the same rule and options.
     */
    @Override
    public PortForwardingSessionTransport create() {
        PortForwardingSessionTransport sshSessionTransport = new PortForwardingSessionTransport(mSshOptions);
        sshSessionTransport.setPortForwardingRule(portForwardingRule);
        return sshSessionTransport;
    }
}
