package com.server.auditor.ssh.client.terminal.local;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitForScreen;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.terminal.core.session.TerminalSession;
import app.terminal.type.OsType;

/**
 * A saved local host on the device's shell (as the local host editor saves it), connected from the main
 * window: the shell starts on a pseudo-terminal, shows its prompt, runs a command typed into the session and
 * ends the session when it exits. A shell path that is not on the device ends in the connection dialog's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalShellSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeSessions() {
        SessionManager.getInstance().disconnectAllSessions();
        System.clearProperty(AppSettings.LOCAL_SHELL_PROPERTY);
    }

    @Test
    public void localHostRunsACommand() throws Exception {
        System.setProperty(AppSettings.LOCAL_SHELL_PROPERTY, "/bin/sh");
        Host local = new Host(app.getString(R.string.local_alias_hint), "device shell", null, null,
                new LocalProperties(app.getString(R.string.path_local_sh_hint)), null, false);
        local.setOsModelType(OsType.Android);
        connectFromMainWindow(saveHost(local));
        TerminalSession session = connectedTerminalSession();
        waitFor("the shell's prompt", () -> session.getEmulator().getScreen().toString().matches("(?s).*[#$] .*"));
        session.sendText("echo local-$((6*7))\n");
        waitForScreen(session, "local-42");
        session.sendText("exit\n");
        waitFor("the session to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void aShellThatIsNotThereFails() throws Exception {
        Host local = new Host(app.getString(R.string.local_alias_hint), "missing shell", null, null,
                new LocalProperties("/bin/no-such-shell"), null, false);
        connectFromMainWindow(saveHost(local));
        openDialog(app, "action_failed");
        String message = KeyboardInteractiveRequestActivity.sDialogInfo.message;
        assertTrue(message, message.contains("Binary file is not exist"));
    }
}
