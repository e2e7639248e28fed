/*
 * Creates a Telnet transport session from the options given at construction. Each create call
 * builds a new TelnetSession, tagged with the Telnet transport type, that receives the same
 * TelnetOptions object.
 */
package com.server.auditor.ssh.client.terminal.telnet;

import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.TransportType;
import app.terminal.core.transport.telnet.TelnetSession;

public class TelnetSessionFactory
        implements SessionFactory<TerminalSessionBase> {
    private TelnetOptions telnetOptions;

    public TelnetSessionFactory(TelnetOptions telnetOptions) {
        this.telnetOptions = telnetOptions;
    }

    @Override
    public TerminalSessionBase create() {
        return new TelnetSession(TransportType.Telnet, telnetOptions);
    }
}
