package com.server.auditor.ssh.client.sessions.storage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.terminal.core.session.TerminalSession;
import app.terminal.core.transport.session.EmptyTerminalSession;
import app.terminal.type.TransportType;

/** Issue 8: a terminal session kept in the app's SessionStorage is found again by its id, and only by it. */
@RunWith(RobolectricTestRunner.class)
public class SessionStorageTest {

    @Test
    public void storedSessionIsFoundByItsId() throws Exception {
        SessionStorage storage = Robolectric.setupService(SessionStorageService.class);
        TerminalSession first = new TerminalSession(24, 80, 0, 0, new EmptyTerminalSession(TransportType.Local), "UTF-8");
        TerminalSession second = new TerminalSession(24, 80, 0, 0, new EmptyTerminalSession(TransportType.Local), "UTF-8");

        storage.saveTerminalSession(7, first, true);
        storage.saveTerminalSession(9, second, false);

        assertSame(first, storage.getTerminalSession(7));
        assertSame(second, storage.getTerminalSession(9));
        assertNull(storage.getTerminalSession(8));
    }
}
