package com.server.auditor.ssh.client.knocking;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingRunFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A saved knock sequence run on a saved host from the main window (PortKnockingRunFragment, TerminalConnectionManager,
 * PortKnocker): the host's TCP ports are knocked on in the sequence's order, and the run reports it completed.
 */
@RunWith(RobolectricTestRunner.class)
public class PortKnockingRunTest {

    @Test
    public void savedSequenceKnocksTheHostsPortsInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ServerSocket> ports = new ArrayList<>();
        List<Integer> knocked = Collections.synchronizedList(new ArrayList<>());
        try {
            for (int i = 0; i < 3; i++) {
                ServerSocket port = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
                ports.add(port);
                Thread listening = new Thread(() -> {
                    try {
                        while (true) {
                            try (Socket ignored = port.accept()) {
                                knocked.add(port.getLocalPort());
                            }
                        }
                    } catch (IOException closed) {
                        // the test is over
                    }
                });
                listening.setDaemon(true);
                listening.start();
            }
            int first = ports.get(2).getLocalPort();
            int second = ports.get(0).getLocalPort();
            int third = ports.get(1).getLocalPort();

            Host host = new Host("127.0.0.1", "knocked host", new SshProperties());
            host.setType(ConnectionType.ssh);
            long hostId = ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper()).addHost(host, null, new ArrayList<>());
            // pauses between the knocks let each listener see its knock before the next one comes
            long sequenceId = ServiceLocator.getInstance().getPortKnockingDb().add(new PortKnockingDBModel("open ssh",
                    first + ", 300:P, " + second + ":TCP, 300:P, " + third, hostId));
            PortKnockingItem sequence = new PortKnockingItem(
                    ServiceLocator.getInstance().getPortKnockingDb().getItemByLocalId(sequenceId));

            bindSessionStorage(app);
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent()).setup().get();
            main.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, PortKnockingRunFragment.newInstance(Collections.singletonList(hostId), sequence))
                    .addToBackStack(null).commit();

            waitFor("the run to complete", () -> {
                TextView status = main.findViewById(R.id.snippet_summary_status);
                return status != null && status.getText().toString().equals("1 of 1 completed");
            });
            waitFor("the last knock", () -> knocked.size() == 3);
            assertEquals(Arrays.asList(first, second, third), knocked);
        } finally {
            for (ServerSocket port : ports) {
                port.close();
            }
        }
    }
}
