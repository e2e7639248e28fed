package com.server.auditor.ssh.client.portforwarding;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A saved local rule started from the port forwarding screen of the main window (its presenter, SessionManager,
 * PortForwardingSessionHelper) over the tests' SSH server: a connection to the local port reaches the target
 * behind the server, and stopping the rule closes the port.
 */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingRuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedLocalRuleForwardsItsPortToTheTargetUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath());
             ServerSocket target = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread answering = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = target.accept()) {
                            s.getOutputStream().write("target reached\n".getBytes(StandardCharsets.UTF_8));
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            answering.setDaemon(true);
            answering.start();

            long hostId = saveSshHost(server);
            int localPort;
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                localPort = free.getLocalPort();
            }
            long ruleId = ServiceLocator.getInstance().getPfRulesDb().add(new RuleDBModel(hostId, "Local Rule",
                    "127.0.0.1", localPort, "127.0.0.1", target.getLocalPort(), "to the target"));

            bindSessionStorage(app);
            unlocked();
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent("VIEW_PORT_FORWARDING")).setup().get();
            PortForwardingFragment rules = null;
            for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PortForwardingFragment) {
                    rules = (PortForwardingFragment) fragment;
                }
            }
            PortForwardingFragment screen = rules;
            waitFor("the saved rule on the screen", () -> position(screen, ruleId) >= 0);

            screen.onItemClick(position(screen, ruleId), null);
            acceptHostKey(app);
            waitFor("the rule to start", () -> SessionManager.getInstance().getPFSessionsIds().contains((int) ruleId)
                    && SessionManager.getInstance().getPFSessionById(ruleId) != null
                    && SessionManager.getInstance().getPFSessionById(ruleId).isConnected());
            try (Socket through = new Socket("127.0.0.1", localPort)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(through.getInputStream(), StandardCharsets.UTF_8));
                assertEquals("target reached", reader.readLine());
            }

            screen.reloadRules();
            screen.onItemAction(position(screen, ruleId));
            waitFor("the local port to close", () -> {
                try (Socket ignored = new Socket("127.0.0.1", localPort)) {
                    return false;
                } catch (IOException refused) {
                    return true;
                }
            });
        }
    }

    private static int position(PortForwardingFragment screen, long ruleId) {
        for (int i = 0; i < screen.listItems.size(); i++) {
            PortForwardingRulesAdapter.RuleItem item = screen.listItems.get(i);
            if (item.item != null && item.item.getId() == ruleId) {
                return i;
            }
        }
        return -1;
    }
}
