package com.server.auditor.ssh.client.quickconnect;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openQuickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.quickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.terminalScreen;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.typePassword;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The main window's quick connect offers the saved hosts, the local terminal and the LAN discovery; `user@host:port`
 * typed into it (QuickConnectFragment, TerminalConnectionManager) opens a terminal session on the tests' SSH server:
 * the connection type, the host key and the password asked in the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuickConnectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachRecentConnectionShowsItsDateAndATapConnectsToItsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer first = new LocalSshServer(folder.newFolder("first").toPath());
             LocalSshServer second = new LocalSshServer(folder.newFolder("second").toPath())) {
            bindSessionStorage(app);
            quickConnect(app, first, true);
            openDialog(app, "action_success");
            Thread.sleep(1100); // the second connection, a second later: its date is the one shown first
            String start = DateFormatter.formatDate(new Date());
            quickConnect(app, second, true);
            openDialog(app, "action_success");
            String end = DateFormatter.formatDate(new Date());
            SessionManager.getInstance().disconnectAllSessions();

            // quick connect opened again: the connections' rows under "Recent connections", newest first, each date over its address
            RecyclerView suggestions = openQuickConnect().requireView().findViewById(R.id.suggestion_recycler_view);
            waitFor("the recent connections", () -> row(suggestions, "Local Terminal") != null);
            assertEquals("Recent connections", ((TextView) suggestions.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
            String[] dates = new String[2];
            for (int i = 0; i < 2; i++) {
                View recent = suggestions.getChildAt(i + 1);
                assertEquals("127.0.0.1", ((TextView) recent.findViewById(R.id.footer_text)).getText().toString());
                dates[i] = ((TextView) recent.findViewById(R.id.header_text)).getText().toString();
            }
            assertTrue(dates[0], dates[0].compareTo(start) >= 0 && dates[0].compareTo(end) <= 0);

            // a tap on each row connects again to its own server (echo shows the server's home folder); a wrong password is asked again
            String[] homes = {"second", "first"};
            for (int i = 0; i < 2; i++) {
                Thread.sleep(1100); // a second on: the new connection's date is none of the rows'
                tap(openQuickConnect().requireView().findViewById(R.id.suggestion_recycler_view), dates[i]);
                if (i == 0) {
                    typePassword(app, "wrong password");
                }
                typePassword(app, LocalSshServer.PASSWORD);
                openDialog(app, "action_success");
                runs(terminalScreen(app), "echo ${HOME##*/}", homes[i]);
                SessionManager.getInstance().disconnectAllSessions();
            }
        }
    }

    @Test
    public void typedAddressOpensATerminalSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            saveSshHost(server, "first");
            saveSshHost(server, "second");
            Fragment quickConnect = openQuickConnect();
            RecyclerView suggestions = quickConnect.requireView().findViewById(R.id.suggestion_recycler_view);
            waitFor("the saved hosts, the local terminal and the LAN discovery offered", () -> row(suggestions, "first") != null
                    && row(suggestions, "second") != null && row(suggestions, "Local Terminal") != null
                    && row(suggestions, app.getString(R.string.discover_local_hosts)) != null);
            quickConnect(app, quickConnect, server, true);
            // the connection dialog shows the session connected, then the terminal screen
            openDialog(app, "action_success");
            runs(terminalScreen(app), "echo quick-$((40+2))", "quick-42");
            assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
            SessionManager.getInstance().disconnectAllSessions();
        }
    }
}
