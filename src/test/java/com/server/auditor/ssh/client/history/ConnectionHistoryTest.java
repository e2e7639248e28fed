package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static org.robolectric.Shadows.shadowOf;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.terminalScreen;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.typePassword;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.quickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * The connection history: after sessions opened to two servers from quick connect, its history screen lists
 * each with its date; a tap on a row opens its details (reconnect, add to host, delete), a long press selects it
 * (Connect, Add to hosts, Delete), each on that row's own server. A session opened on this device is written as a
 * history row and listed back as a connection to the same place (kind, user, address, port), which opens as it was made.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHistoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final LastConnectionDBAdapter history = new LastConnectionDBAdapter(resolver);
    private final HistoryApiAdapter historyApi =
            new HistoryApiAdapter(new LastConnectionCacheDBAdapter(resolver), history);

    private ActiveConnection session(String user, int port) {
        SshProperties ssh = new SshProperties(port, null, null, "UTF-8",
                new Identity(user, "secret", null, false), false, null);
        return new ActiveConnection(new Host("web.example", "web", ssh));
    }

    @Test
    public void twoConnectionsAreListedOnTheHistoryScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer first = new LocalSshServer(folder.newFolder("first").toPath());
             LocalSshServer second = new LocalSshServer(folder.newFolder("second").toPath())) {
            bindSessionStorage(app);
            quickConnect(app, first, true);
            openDialog(app, "action_success");
            quickConnect(app, second, true);
            openDialog(app, "action_success");
            SessionManager.getInstance().disconnectAllSessions();
            String firstRow = LocalSshServer.USER + "@127.0.0.1:" + first.getPort();
            String secondRow = LocalSshServer.USER + "@127.0.0.1:" + second.getPort();

            // the history screen lists both connections, each with its date
            SshNavigationDrawerActivity main = MainWindowHost.open();
            RecyclerView list = history(main);
            List<String> places = HostGroupsBaseFragmentTest.shownTitles(list);
            assertTrue(places.toString(), places.contains(firstRow) && places.contains(secondRow));
            assertTrue(((TextView) HostGroupsBaseFragmentTest.row(list, firstRow).findViewById(R.id.text_date)).getText().length() > 0);

            // a tap on a row opens its connection's details, whose reconnect connects to that row's server
            String[][] rows = {{firstRow, "first"}, {secondRow, "second"}};
            for (String[] row : rows) {
                tap(history(main), row[0]);
                assertTrue(String.valueOf(shown(main)), shown(main) instanceof HistoryDetailsFragment);
                ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.reconnect).getActionView().performClick();
                typePassword(app, LocalSshServer.PASSWORD);
                openDialog(app, "action_success");
                runs(terminalScreen(app), "echo ${HOME##*/}", row[1]);
                SessionManager.getInstance().disconnectAllSessions();
            }

            // the details' add to host opens the host editor filled from the connection; its delete asks, then removes the row
            tap(history(main), firstRow);
            shadowOf(main).clickMenuItem(R.id.add_to_host);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(String.valueOf(first.getPort()), text(main, R.id.ssh_port_edit_text));
            assertEquals("127.0.0.1", text(main, R.id.host_edit_text));
            int before = shownRows(history(main), firstRow);
            tap(history(main), firstRow);
            shadowOf(main).clickMenuItem(R.id.delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(String.valueOf(shown(main)), shown(main) instanceof HistoryFragment);
            RecyclerView left = shown(main).requireView().findViewById(R.id.recycler_view);
            waitFor("the row removed", () -> shownRows(left, firstRow) == before - 1);

            // a long press selects a row: the selection's Connect connects to its server, Add to hosts opens the editor,
            // Delete removes the row
            select(main, secondRow, R.id.connect);
            typePassword(app, LocalSshServer.PASSWORD);
            openDialog(app, "action_success");
            runs(terminalScreen(app), "echo ${HOME##*/}", "second");
            SessionManager.getInstance().disconnectAllSessions();
            select(main, secondRow, R.id.add_to_host);
            assertEquals(String.valueOf(second.getPort()), text(main, R.id.ssh_port_edit_text));
            RecyclerView selected = history(main);
            int listed = shownRows(selected, secondRow);
            select(main, secondRow, R.id.delete);
            waitFor("the selected row removed", () -> shownRows(selected, secondRow) == listed - 1);
        }
    }

    // The drawer's history, once it lists its rows.
    private static RecyclerView history(SshNavigationDrawerActivity main) throws InterruptedException {
        if (!(shown(main) instanceof HistoryFragment)) {
            MainWindowHost.openSection(main, R.id.histories_nav_item);
        }
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        waitFor("the history's rows", () -> !HostGroupsBaseFragmentTest.shownTitles(list).isEmpty());
        return list;
    }

    // A long press on the history's row, then the selection's menu item (shown).
    private static void select(SshNavigationDrawerActivity main, String row, int itemId) throws InterruptedException {
        HostGroupsBaseFragmentTest.row(history(main), row).findViewById(R.id.clickable_layout).performLongClick();
        ActionMode mode = ((HistoryFragment) shown(main)).actionModeHelper.getActionMode();
        assertTrue(mode.getMenu().findItem(itemId).isVisible());
        mode.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // How many rows of the list show this connection.
    private static int shownRows(RecyclerView list, String row) {
        return Collections.frequency(HostGroupsBaseFragmentTest.shownTitles(list), row);
    }

    private static String text(SshNavigationDrawerActivity main, int fieldId) {
        return ((TextView) shown(main).requireView().findViewById(fieldId)).getText().toString();
    }

    @Test
    public void aSessionMadeIsListedAsAConnectionToTheSamePlace() {
        history.add(new LastConnectionDbModel(session("alice", 2222)));

        List<UsedHost> used = ConnectionHistoryHelper.toUsedHosts(historyApi.getItemListWhichNotDeleted());

        assertEquals(1, used.size());
        UsedHost entry = used.get(0);
        assertEquals(ConnectionType.ssh, entry.getType());
        assertEquals("ssh://alice@web.example:2222", entry.getUri().toString());
        assertEquals("web", entry.getAlias());
        // a history row names no saved host and was never synced
        assertNull(entry.getHostId());
        assertNull(entry.getRemoteId());
        // the password is not written to the history
        assertNull(entry.getSshProperties().getPassword());
    }

    @Test
    public void twoRowsOfTheSamePlaceAreEqualAndAnotherUserIsNot() {
        history.add(new LastConnectionDbModel(session("alice", 2222)));
        history.add(new LastConnectionDbModel(session("alice", 2222)));
        history.add(new LastConnectionDbModel(session("bob", 2222)));

        List<UsedHost> used = ConnectionHistoryHelper.toUsedHosts(historyApi.getItemListWhichNotDeleted());

        assertTrue(used.get(0).equals(used.get(1)));
        assertEquals(used.get(0).hashCode(), used.get(1).hashCode());
        assertTrue(!used.get(0).equals(used.get(2)));
    }
}
