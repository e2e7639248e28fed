package com.server.auditor.ssh.client.quickconnect;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.quickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.terminal.core.session.TerminalSession;

/**
 * `user@host:port` typed into the main window's quick connect (QuickConnectFragment, TerminalConnectionManager) opens a
 * terminal session on the tests' SSH server: the connection type, the host key and the password asked in the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickConnectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedAddressOpensATerminalSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            quickConnect(app, server, true);

            TerminalSession session = connectedTerminalSession();
            session.sendText("echo $USER-$((40+2))\n");
            waitFor("the command's output", () -> session.getEmulator().getScreen().toString().contains("-42"));
            assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
            SessionManager.getInstance().disconnectAllSessions();
        }
    }
}
