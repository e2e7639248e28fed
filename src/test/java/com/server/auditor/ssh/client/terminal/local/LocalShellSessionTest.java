/*
 * Both tests drive the app through the shared ConnectionSteps helpers. The first points the local
 * shell system property at a symlink to the system shell, opens quick connect, clicks the "Local
 * Terminal" suggestion and polls the emulator's screen for a prompt and then a command's output.
 * The second saves a local host with a nonexistent shell path and reads the failure dialog's
 * message. The After method disconnects every session and clears the property, so no test starts
 * with another's session or shell setting.
 */
package com.server.auditor.ssh.client.terminal.local;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.enter;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openQuickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.terminalScreen;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Quick connect's "Local Terminal" (the device's shell): the shell the setting names starts on a pseudo-terminal,
 * the terminal screen shows its prompt, runs a command typed into the view and the session ends when the shell
 * exits. A saved local host on a shell path that is not on the device ends in the connection dialog's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalShellSessionTest {
    /**
     * Holds the shell symlink; the rule deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeSessions() {
        // Leaves no session ids behind, since the first test treats an empty id list as its
        // session having ended.
        SessionManager.getInstance().disconnectAllSessions();
        System.clearProperty(AppSettings.LOCAL_SHELL_PROPERTY);
    }

    @Test
    public void localTerminalFromQuickConnectRunsACommand() throws Exception {
        // the setting's shell: this machine's shell under a name of its own, which the shell's $0 shows
        Path shell = Files.createSymbolicLink(folder.getRoot().toPath().resolve("termius-sh"), Paths.get("/bin/sh"));
        // Set before quick connect opens, so the suggestion starts this path.
        System.setProperty(AppSettings.LOCAL_SHELL_PROPERTY, shell.toString());
        bindSessionStorage(app);
        RecyclerView suggestions = openQuickConnect().requireView().findViewById(R.id.suggestion_recycler_view);
        // Polled, as the suggestion list can fill after the fragment's view exists.
        waitFor("the local terminal offered", () -> row(suggestions, "Local Terminal") != null);
        row(suggestions, "Local Terminal").performClick();
        TerminalView view = terminalScreen(app);
        // "(?s)" lets "." cross line breaks, so the match succeeds once "# " or "$ " appears
        // anywhere on the screen.
        waitFor("the shell's prompt", () -> view.getTerminalSession().getEmulator().getScreen().toString().matches("(?s).*[#$] .*"));
        runs(view, "echo ${0##*/}-$((6*7))", "termius-sh-42");
        // The word and the Enter key are sent separately; only the Enter runs "exit".
        type(view, "exit");
        enter(view);
        // The shell's exit closes the session, which empties the id list.
        waitFor("the session to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void aShellThatIsNotThereFails() throws Exception {
        // The shell path does not exist on the machine, so starting the session cannot run it.
        Host local = new Host(app.getString(R.string.local_alias_hint), "missing shell", null, null,
                new LocalProperties("/bin/no-such-shell"), null, false);
        connectFromMainWindow(saveHost(local));
        openDialog(app, "action_failed");
        String message = KeyboardInteractiveRequestActivity.sDialogInfo.message;
        // The message doubles as the assertion text, so a failure shows what the dialog said.
        assertTrue(message, message.contains("Binary file is not exist"));
    }
}
