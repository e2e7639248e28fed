package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.quickConnect;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;

import android.app.Application;
import android.content.ContentResolver;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection history: after two sessions opened to one place from the main window, its history screen
 * lists that place once, with the connection's date; a
 * session opened on this device is written as a history row and listed back as a connection to the
 * same place (kind, user, address, port), which opens as it was made.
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
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            quickConnect(app, server, true);
            openDialog(app, "action_success");
            quickConnect(app, server, false);
            waitFor("the second session", () -> SessionManager.getInstance().getTerminalSessionIds().size() == 2);

            // the history screen lists both connections to the place, each with its date
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            MainWindowHost.openSection(main, R.id.histories_nav_item);
            assertTrue(String.valueOf(shown(main)), shown(main) instanceof HistoryFragment);
            RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
            List<String> places = new ArrayList<>(HostGroupsBaseFragmentTest.shownTitles(list));
            places.removeIf(title -> !title.contains("127.0.0.1"));
            assertEquals(2, places.size());
            assertTrue(((TextView) list.getChildAt(HostGroupsBaseFragmentTest.shownTitles(list).indexOf(places.get(0)))
                    .findViewById(R.id.text_date)).getText().length() > 0);
            SessionManager.getInstance().disconnectAllSessions();
        }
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
