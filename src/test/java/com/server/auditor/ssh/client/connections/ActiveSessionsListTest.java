package com.server.auditor.ssh.client.connections;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openSessionsSection;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.sessionsList;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The main window's terminals section lists the open sessions by their hosts' names: a tap on one opens it on
 * the terminal screen, a long press selects it for the selection mode's Close, a row's Close ends its session.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveSessionsListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String SESSION_ID = "parameter_history";

    @Test
    public void aChosenSessionOpensAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            unlocked();
            connectFromMainWindow(app, saveSshHost(server, "first"), true);
            int second = connectFromMainWindow(app, saveSshHost(server, "second"), false).getIntExtra(SESSION_ID, -1);

            SshNavigationDrawerActivity main = openSessionsSection();
            RecyclerView sessions = sessionsList(main);
            waitFor("the two sessions listed", () -> row(sessions, "first") != null && row(sessions, "second") != null);

            row(sessions, "second").findViewById(R.id.clickable_layout).performClick();
            assertEquals(second, startedActivity(app, TerminalActivity.class).getIntExtra(SESSION_ID, -1));

            row(sessions, "first").findViewById(R.id.clickable_layout).performLongClick();
            main.findViewById(R.id.close).performClick();
            waitFor("the chosen session to close", () -> SessionManager.getInstance().getTerminalSessionIds().equals(List.of(second)));
            waitFor("its row to go", () -> row(sessions, "first") == null);

            row(sessions, "second").findViewById(R.id.button_close).performClick();
            waitFor("the row's session to close", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        }
    }
}
