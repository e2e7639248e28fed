/*
 * Exercises SessionStorage in two ways. Directly, it saves TerminalSession objects under integer
 * ids and reads them back. End to end, it connects to a LocalSshServer from the main window and
 * taps the notifications posted for the bound SessionStorageService. The second test runs in
 * stages that build on each other: one terminal session, a second one, an SFTP session opened from
 * the first terminal, and then a port-forwarding rule, with each stage checking which screen a tap
 * opens. The helpers tap, ownNotification and freePort serve that flow.
 */
package com.server.auditor.ssh.client.sessions.storage;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.sessionsList;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.portforwarding.PortForwardingFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import app.terminal.core.session.TerminalSession;
import app.terminal.core.transport.session.EmptyTerminalSession;
import app.terminal.type.TransportType;

/**
 * A terminal session kept in the app's SessionStorage is found again by its id, and only by it.
 * Its notifications open the main window with what they tell of.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStorageTest {

    /**
     * Gives each LocalSshServer a fresh folder, which is removed after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedSessionIsFoundByItsId() throws Exception {
        // The service is used as created, without binding, through its SessionStorage type.
        SessionStorage storage = Robolectric.setupService(SessionStorageService.class);
        // The two sessions have the same 24x80 local shape but are distinct objects; assertSame
        // below checks identity, so the very objects saved must come back.
        TerminalSession first = new TerminalSession(24, 80, 0, 0, new EmptyTerminalSession(TransportType.Local), "UTF-8");
        TerminalSession second = new TerminalSession(24, 80, 0, 0, new EmptyTerminalSession(TransportType.Local), "UTF-8");

        // Ids 7 and 9 leave 8 unused, so a lookup in the gap can be checked; the third argument
        // differs between the two saves but is not checked.
        storage.saveTerminalSession(7, first, true);
        storage.saveTerminalSession(9, second, false);

        assertSame(first, storage.getTerminalSession(7));
        assertSame(second, storage.getTerminalSession(9));
        // An id that was never saved gives null, not a neighbouring session.
        assertNull(storage.getTerminalSession(8));
    }

    @Test
    public void aNotificationsTapOpensWhatItTellsOf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            // The returned service is kept so that its foreground notification, which sums up all
            // sessions, can be read through its shadow.
            SessionStorageService service = bindSessionStorage(app);
            unlocked();
            long firstHost = saveSshHost(server, "first");
            Intent firstScreen = connectFromMainWindow(app, firstHost, true);
            // The parameter_history extra of the terminal's intent serves as the session's number.
            // It is also the id of that session's own "connection" notification and what later
            // TerminalActivity intents are matched by; -1 marks a missing extra.
            int first = firstScreen.getIntExtra("parameter_history", -1);

            // one session: the sessions' notification opens it, as does its own
            waitFor("the connection's notification", () -> ownNotification("connection", first) != null);
            // With a single session, the sessions' foreground notification leads straight to that
            // session's terminal.
            tap(shadowOf(service).getLastForegroundNotification());
            assertEquals(first, startedActivity(app, TerminalActivity.class).getIntExtra("parameter_history", -1));

            // two sessions: the sessions' notification opens their list; the first's own opens the first
            int second = connectFromMainWindow(app, saveSshHost(server, "second"), false).getIntExtra("parameter_history", -1);
            waitFor("the second connection's notification", () -> ownNotification("connection", second) != null);
            // With two sessions, the same notification opens the main window on the sessions list
            // instead, and both hosts' rows must appear in it.
            RecyclerView sessions = sessionsList(tap(shadowOf(service).getLastForegroundNotification()));
            waitFor("the two sessions listed", () -> row(sessions, "first") != null && row(sessions, "second") != null);
            // The first session's own notification still targets the first session, not the newest
            // one.
            tap(ownNotification("connection", first));
            assertEquals(first, startedActivity(app, TerminalActivity.class).getIntExtra("parameter_history", -1));

            // an SFTP session (the terminal's side panel): the sessions' notification opens SFTP
            TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, firstScreen).setup().get();
            ((DrawerLayout) terminal.findViewById(R.id.terminal_drawer_layout)).openDrawer(GravityCompat.END);
            // The SFTP item is clicked only after the terminal's end drawer has been opened.
            shadowOf(terminal).clickMenuItem(R.id.terminal_sftp);
            // The SFTP session appears later, so the code waits until SessionManager reports one.
            waitFor("the SFTP session", () -> !SessionManager.getInstance().getSFTPSessionIds().isEmpty());
            SshNavigationDrawerActivity main = tap(shadowOf(service).getLastForegroundNotification());
            // The assertion message prints the fragment actually shown, so a failure names the
            // wrong screen.
            assertTrue(String.valueOf(MainWindowHost.shown(main)), MainWindowHost.shown(main) instanceof SftpFragment);

            // a rule started on the rules screen: its notification and the sessions' open the rules
            long rule = ServiceLocator.getInstance().getPfRulesDb().add(new RuleDBModel(firstHost, "Local Rule",
                    "127.0.0.1", freePort(), "127.0.0.1", server.getPort(), "to ssh"));
            // The rule, which forwards a free loopback port to the SSH server's port, is started
            // by tapping its row, found by the label "to ssh", in the port-forwarding section.
            MainWindowHost.tap(MainWindowHost.openSection(main, R.id.pf_rules_nav_item).requireView()
                    .findViewById(R.id.recycler_view), "to ssh");
            // The rule's own notification uses the tag port_forwarding, with the rule's database
            // id narrowed to int as its id.
            waitFor("the rule's notification", () -> ownNotification("port_forwarding", (int) rule) != null);
            assertTrue(MainWindowHost.shown(tap(ownNotification("port_forwarding", (int) rule))) instanceof PortForwardingFragment);
            assertTrue(MainWindowHost.shown(tap(shadowOf(service).getLastForegroundNotification())) instanceof PortForwardingFragment);
        }
    }

    /**
     * Finds a posted notification by tag and id in the shadow NotificationManager; it is null
     * until posted, which the waitFor conditions rely on.
     */
    private static Notification ownNotification(String tag, int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(tag, id);
    }

    // The notification tapped: the main window opened with the intent it sends.
    private static SshNavigationDrawerActivity tap(Notification notification) throws Exception {
        // Sends the notification's PendingIntent as a tap would. The main-window intent it started
        // is then picked out and built into a live activity.
        notification.contentIntent.send();
        Intent sent = startedActivity(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class);
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class, sent).setup().get();
        // Idling the main looper lets work posted while the activity is set up run before callers
        // inspect which fragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int freePort() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port; the socket is closed on
        // return, and only the number is kept.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return free.getLocalPort();
        }
    }
}
