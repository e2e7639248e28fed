/*
 * Drives the app under Robolectric against a LocalSshServer that is closed when the test ends. The
 * session storage is bound and the app unlocked, and every network callback registered with the
 * shadowed ConnectivityManager is told a network became available before a saved host is connected
 * from the main window. Losing some other network must leave the one terminal session open. Losing
 * that network must empty SessionManager's terminal session ids and then remove the list's row.
 * Three connectivity broadcasts then switch AppSettings' connectivity LiveData, and each new value
 * is waited for before the next broadcast is sent.
 */
package com.valmenex.termius.libtermius.wrappers;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openSessionsSection;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.sessionsList;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Set;

/**
 * The network a terminal session was opened on goes away: the session storage closes the session and the main
 * window's sessions list drops it; the main window's connectivity receiver tells its session listener the app is
 * offline, and online again when the network is back, even within 5 s of the last time it was.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, and the server serves files from a
     * folder inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lostNetworkClosesTheRemoteSessionsOpenedOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources shuts the server down even when an assertion or a waitFor fails
        // inside the block.
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            unlocked();
            // The loops below call each registered callback directly with a shadow Network, rather
            // than changing the shadow's network state.
            Set<ConnectivityManager.NetworkCallback> callbacks =
                    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks();
            // The session opened after this onAvailable should be tied to network 7. Network 8
            // below is one that no session was opened on.
            Network wifi = ShadowNetwork.newInstance(7);
            for (ConnectivityManager.NetworkCallback callback : callbacks) {
                callback.onAvailable(wifi);
            }
            connectFromMainWindow(app, saveSshHost(server), true);
            SshNavigationDrawerActivity main = openSessionsSection();
            RecyclerView sessions = sessionsList(main);
            // The row is found by the saved host's label, so "test server" must match the name
            // saveSshHost gives the host.
            waitFor("the session listed", () -> row(sessions, "test server") != null);

            for (ConnectivityManager.NetworkCallback callback : callbacks) {
                callback.onLost(ShadowNetwork.newInstance(8));
            }
            // Exactly one terminal session id must remain, the one opened on network 7.
            assertEquals("another network's loss leaves it open", 1, SessionManager.getInstance().getTerminalSessionIds().size());
            for (ConnectivityManager.NetworkCallback callback : callbacks) {
                callback.onLost(wifi);
            }
            waitFor("the session to be closed", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
            waitFor("its row to go", () -> row(sessions, "test server") == null);

            // the main window's receiver: back, lost, and back again within 5 s, which it hears after the loss
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // In these waits the empty string is read as online and "offline" as offline. A
            // broadcast without EXTRA_NO_CONNECTIVITY counts as connected.
            waitFor("the app online", () -> "".equals(AppSettings.getInstance().getConnectivityLiveData().getValue()));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            waitFor("the app offline", () -> "offline".equals(AppSettings.getInstance().getConnectivityLiveData().getValue()));
            // Waiting for each value before the next broadcast keeps the three states from being
            // read out of order.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("the app online again", () -> "".equals(AppSettings.getInstance().getConnectivityLiveData().getValue()));
        }
    }
}
