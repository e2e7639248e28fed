/*
 * Supplies an EmptyTerminalSession tagged with the MOSH transport type, one new instance per
 * create call, and takes no connection parameters.
 */
package com.server.auditor.ssh.client.terminal.mosh;

import app.terminal.core.transport.session.EmptyTerminalSession;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.TransportType;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

public class MoshTerminalFactory
        implements SessionFactory<TerminalSessionBase> {

    public MoshTerminalFactory() {
    }

    @Override
    public TerminalSessionBase create() {
        return new EmptyTerminalSession(TransportType.MOSH);
    }
}
