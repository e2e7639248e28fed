/*
 * Template for building a session: create checks the connection ID, then hands the stored ID,
 * session storage and transport factory to the subclass's createImpl. Subclasses therefore never
 * see a negative ID.
 */
package com.server.auditor.ssh.client.terminal.factory;

import com.server.auditor.ssh.client.sessions.storage.SessionStorage;

import java.io.IOException;

import app.terminal.session.base.BaseSession;
import app.terminal.session3.TerminalSession;

public abstract class SessionCreator<T extends BaseSession, C extends TerminalSession> {

    private SessionFactory<C> mCreator;
    private long mId;
    private SessionStorage mSessionStorage;

    protected SessionCreator(long id, SessionStorage sessionStorage, SessionFactory<C> creator) {
        this.mId = id;
        this.mSessionStorage = sessionStorage;
        mCreator = creator;
    }

    public final T create() throws IOException {
        // Only a negative ID is rejected, before any subclass work runs; zero passes through to
        // createImpl.
        if (mId < 0) {
            throw new IllegalArgumentException("ID of connection can not be less or equals than 0");
        }

        return createImpl(mId, mSessionStorage, mCreator);
    }

    abstract protected T createImpl(long id, SessionStorage sessionStorage, SessionFactory<C> creator)
            throws IOException;
}
