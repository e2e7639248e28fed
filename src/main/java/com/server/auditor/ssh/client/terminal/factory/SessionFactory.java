/*
 * Single-method factory whose create returns a transport-level terminal session of type T.
 */
package com.server.auditor.ssh.client.terminal.factory;

import app.terminal.session3.TerminalSession;

public interface SessionFactory<T extends TerminalSession> {
    public T create();
}
