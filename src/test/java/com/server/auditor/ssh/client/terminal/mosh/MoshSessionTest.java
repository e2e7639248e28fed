package com.server.auditor.ssh.client.terminal.mosh;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.enter;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.terminalScreen;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A saved Mosh host connected from the main window: the app runs mosh-server over SSH on the tests' server,
 * then Debian's mosh-client (the MoshClient stand-in) over UDP on 127.0.0.1; a command typed into the
 * terminal screen runs there and its output shows on it; the shell's exit ends the session. A mosh-server command that gives no
 * connection line ends in the connection dialog's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class MoshSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalSshServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalSshServer(folder.newFolder("sftp").toPath());
    }

    @After
    public void stopServer() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        server.close();
    }

    @Test
    public void moshHostRunsACommand() throws Exception {
        connectFromMainWindow(saveSshHost(server, "mosh server", true, null));
        acceptHostKey(app);
        TerminalView view = terminalScreen(app);
        runs(view, "echo mosh-$((6*7))", "mosh-42");
        // the shell's end ends mosh-server, then mosh-client, then the session
        type(view, "exit");
        enter(view);
        waitFor("the session to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void aServerCommandWithoutConnectionLineFails() throws Exception {
        connectFromMainWindow(saveSshHost(server, "mosh server", true, "echo no mosh here"));
        acceptHostKey(app);
        openDialog(app, "action_failed");
        String message = KeyboardInteractiveRequestActivity.sDialogInfo.message;
        assertTrue(message, message.contains("no mosh here"));
        waitFor("the session to be dropped", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }
}
