package com.server.auditor.ssh.client.terminal.factory;

import app.terminal.core.transport.common.session.TransportSession;

public interface SessionFactory<T extends TransportSession> {
    public T create();
}
