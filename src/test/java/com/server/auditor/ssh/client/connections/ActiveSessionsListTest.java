/*
 * Drives the main window's sessions section against local SSH servers. The first test opens two
 * sessions from saved hosts and checks three things: a tap starts the terminal screen for that
 * session, a long press followed by the selection's Close ends only the selected session, and a
 * row's own close button ends the other. The second test mixes a saved-host session with a
 * quick-connect session and checks that Edit host is offered only for the saved host. It then uses
 * the editor to set that host's port to a second server's port, shuts the first server and
 * connects again.
 */
package com.server.auditor.ssh.client.connections;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openSessionsSection;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.quickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.sessionsList;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.host.EditHostFragment;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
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

    /**
     * Each server's directory comes from a fresh folder under this rule, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The intent extra name under which the session id is read from the connect and terminal
     * intents; -1 is the default when the extra is absent.
     */
    private static final String SESSION_ID = "parameter_history";

    @Test
    public void aChosenSessionOpensAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            unlocked();
            connectFromMainWindow(app, saveSshHost(server, "first"), true);
            // Only the second session's id is kept. It is the session that must open on tap and
            // survive the selection's Close.
            int second = connectFromMainWindow(app, saveSshHost(server, "second"), false).getIntExtra(SESSION_ID, -1);

            SshNavigationDrawerActivity main = openSessionsSection();
            RecyclerView sessions = sessionsList(main);
            // Rows are found by host title and are bound asynchronously, so both must be present
            // before either is touched.
            waitFor("the two sessions listed", () -> row(sessions, "first") != null && row(sessions, "second") != null);

            row(sessions, "second").findViewById(R.id.clickable_layout).performClick();
            // The tap must start TerminalActivity carrying the second session's id, not merely
            // some terminal.
            assertEquals(second, startedActivity(app, TerminalActivity.class).getIntExtra(SESSION_ID, -1));

            // A long press starts selection mode with this row selected; the window's close action
            // then acts on the selection only.
            row(sessions, "first").findViewById(R.id.clickable_layout).performLongClick();
            main.findViewById(R.id.close).performClick();
            // The remaining ids must be exactly [second], proving that only the selected session
            // ended.
            waitFor("the chosen session to close", () -> SessionManager.getInstance().getTerminalSessionIds().equals(List.of(second)));
            waitFor("its row to go", () -> row(sessions, "first") == null);

            // With the first session gone, the last row's own close button ends the remaining
            // session, leaving no terminal sessions.
            row(sessions, "second").findViewById(R.id.button_close).performClick();
            waitFor("the row's session to close", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        }
    }

    @Test
    public void aSessionsSavedHostIsEditedFromTheSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The other server is opened in the outer block so it outlives the inner server; after the
        // inner block closes, only its port still answers.
        try (LocalSshServer other = new LocalSshServer(folder.newFolder("other").toPath())) {
            long hostId;
            try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
                bindSessionStorage(app);
                unlocked();
                hostId = saveSshHost(server, "first");
                connectFromMainWindow(app, hostId, true);
                // A quick connect to the other server gives a session that has no saved host.
                quickConnect(app, other, true);

                SshNavigationDrawerActivity main = openSessionsSection();
                RecyclerView sessions = sessionsList(main);
                ConnectionsFragment list = (ConnectionsFragment) MainWindowHost.shown(main);
                // The quick session's row is found below as whichever child is not the "first"
                // row, so both rows must be bound first.
                waitFor("the two sessions listed", () -> row(sessions, "first") != null && sessions.getChildCount() == 2);

                // a quick connect's session has no saved host: its selection offers no Edit host
                View quick = sessions.getChildAt(row(sessions, "first") == sessions.getChildAt(0) ? 1 : 0);
                quick.findViewById(R.id.clickable_layout).performLongClick();
                assertFalse(list.actionHelper.getActionMode().getMenu().findItem(R.id.edit).isVisible());
                quick.findViewById(R.id.clickable_layout).performClick();

                // the saved host's session: Edit host opens its editor, where its port is changed
                row(sessions, "first").findViewById(R.id.clickable_layout).performLongClick();
                ActionMode mode = list.actionHelper.getActionMode();
                assertTrue(mode.getMenu().findItem(R.id.edit).isVisible());
                mode.getMenu().performIdentifierAction(R.id.edit, 0);
                // Idling the main looper lets the fragment change started by the menu action run
                // before the shown fragment is checked.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(MainWindowHost.shown(main) instanceof EditHostFragment);
                MainWindowHost.type(main, R.id.ssh_port_edit_text, String.valueOf(other.getPort()));
                // Save is an activity menu item, clicked through Robolectric's shadow. The wait
                // then reads the stored host until its SSH port matches the other server's port.
                shadowOf(main).clickMenuItem(R.id.save);
                waitFor("the port saved", () -> ServiceLocator.getInstance().getHostsRepository().getHostById(hostId)
                        .getSafeSshProperties().getPort() == other.getPort());
            }
            // its old server gone, the next connect reaches the port saved
            int next = connectFromMainWindow(app, hostId, false).getIntExtra(SESSION_ID, -1);
            // The new session must exist and report connected. Since the first server is already
            // closed, only the saved new port can make that true.
            waitFor("the edited host connected", () -> SessionManager.getInstance().getTerminalSession(next) != null
                    && SessionManager.getInstance().getTerminalSession(next).isConnected());
        }
    }
}
