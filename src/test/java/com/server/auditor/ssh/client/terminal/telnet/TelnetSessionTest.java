/*
 * A loopback server socket takes one connection on a background thread, writes a greeting and then
 * reads until the client closes. A Host built with telnet properties on that socket's port is
 * started through TerminalConnectionManager with a Robolectric-built activity. The test then polls
 * every session's emulator screen until the greeting shows and disconnects all sessions before the
 * socket is closed.
 */
package com.server.auditor.ssh.client.terminal.telnet;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;

import android.app.Application;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.terminal.core.session.TerminalSession;

/** A saved Telnet host connected through TerminalConnectionManager shows what a Telnet server on this machine sends. */
@RunWith(RobolectricTestRunner.class)
public class TelnetSessionTest {

    @Test
    public void telnetHostShowsTheServersOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerSocket telnetServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread serving = new Thread(() -> {
                // Only one client is accepted; the session makes one connection.
                try (Socket client = telnetServer.accept()) {
                    // The greeting ends in CR LF, as Telnet lines do, and is sent as ASCII bytes.
                    client.getOutputStream().write("Welcome to the telnet test\r\n".getBytes(StandardCharsets.US_ASCII));
                    client.getOutputStream().flush();
                    // holds the connection until the client closes it
                    while (client.getInputStream().read() >= 0) {
                        // Bytes from the client are read and dropped; read returns -1 once the
                        // client closes, which ends the loop.
                        continue;
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            // A daemon thread does not keep the JVM running if the client never closes.
            serving.setDaemon(true);
            serving.start();

            bindSessionStorage(app);
            TelnetProperties telnet = new TelnetProperties();
            // The port comes from the bound socket, since it was chosen at bind time.
            telnet.setPort(telnetServer.getLocalPort());
            Host host = new Host("127.0.0.1", "telnet server", null, telnet, null, null, false);
            // The type is set to telnet here, as the constructor does not receive it.
            host.setType(ConnectionType.telnet);
            // An activity built and set up by Robolectric is passed to start the session.
            TerminalConnectionManager.startTerminalSession(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), host);

            waitFor("the server's greeting on the screen", () -> {
                // Each session is checked, as the test does not know the new session's id.
                for (int id : SessionManager.getInstance().getTerminalSessionIds()) {
                    TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
                    // The session or its emulator can still be null before the connection is made,
                    // so both are checked before reading the screen.
                    if (session != null && session.getEmulator() != null
                            && session.getEmulator().getScreen().toString().contains("Welcome to the telnet test")) {
                        return true;
                    }
                }
                return false;
            });
            // Sessions are closed inside the try, while the server socket is still open.
            SessionManager.getInstance().disconnectAllSessions();
        }
    }
}
