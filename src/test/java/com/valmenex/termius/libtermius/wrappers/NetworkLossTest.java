package com.valmenex.termius.libtermius.wrappers;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.valmenex.termius.libtermius.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Set;

/** The session storage hears the network it opened a terminal session on go away, and closes the session. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lostNetworkClosesTheRemoteSessionsOpenedOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            Set<ConnectivityManager.NetworkCallback> callbacks =
                    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks();
            Network wifi = ShadowNetwork.newInstance(7);
            for (ConnectivityManager.NetworkCallback callback : callbacks) {
                callback.onAvailable(wifi);
            }

            TerminalConnectionManager.startTerminalSession(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                    ServiceLocator.getInstance().getHostsRepository().getHostById(saveSshHost(server)));
            acceptHostKey(app);
            waitFor("the terminal session", () -> SessionManager.getInstance().getTerminalSessionIds().size() == 1
                    && SessionManager.getInstance().getTerminalSession(SessionManager.getInstance().getTerminalSessionIds().get(0)).isConnected());

            for (ConnectivityManager.NetworkCallback callback : callbacks) {
                callback.onLost(ShadowNetwork.newInstance(8));
            }
            assertEquals("another network's loss leaves it open", 1, SessionManager.getInstance().getTerminalSessionIds().size());
            for (ConnectivityManager.NetworkCallback callback : callbacks) {
                callback.onLost(wifi);
            }
            waitFor("the session to be closed", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        }
    }
}
