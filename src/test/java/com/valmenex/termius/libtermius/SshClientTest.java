/*
 * Runs the app's SshClient against a LocalSshServer started for each test in a fresh temporary
 * folder. An Options object records host-key requests, errors and the connection through a queue
 * and two latches. Each test either connects through connect(), which waits for onConnect, or
 * connects directly and waits for onError. It then exercises exec, a shell, SFTP or a failed
 * check, and every wait is bounded by WAIT_SECONDS. Cleanup closes and disposes whichever client
 * the test last held before stopping the server.
 */
package com.valmenex.termius.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.keymanager.SshTeamKeyPairGenerator;
import com.valmenex.termius.libtermius.sftp.DirEntry;
import com.valmenex.termius.libtermius.sftp.IListDirCallback;
import com.valmenex.termius.libtermius.sftp.Sftp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's SshClient (its natives in libtermius' place) against an SSH server on this machine:
 * known-host check, password and key authentication, exec, shell, SFTP.
 */
@RunWith(RobolectricTestRunner.class)
public class SshClientTest {
    /**
     * Bounds every latch wait. A wait that runs out fails its assertion instead of hanging the
     * run.
     */
    private static final int WAIT_SECONDS = 30;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalSshServer server;
    private SshClient client;

    @Before
    public void startServer() throws Exception {
        // The server's "sftp" folder is also the home of its shells and commands. sftpListsAFolder
        // resolves the same path from the temporary folder's root.
        server = new LocalSshServer(folder.newFolder("sftp").toPath());
        client = new SshClient();
    }

    @After
    public void stopServer() throws Exception {
        // knownHostKeyIsNotAskedForAndAChangedOneIsRefused replaces client, so this cleanup acts
        // on the second client it made.
        client.close();
        client.dispose();
        server.close();
    }

    /** The options the app's SshOptions gives: a saved host with its user, password or key. */
    private class Options implements SshClient.ISshOptions {
        /**
         * By default the options sign in with the password, use no private key, list no known
         * hosts and accept any host key. Tests change these fields before calling connect.
         */
        String password = LocalSshServer.PASSWORD;
        String privateKey = "";
        String[] knownHosts = new String[0];
        boolean acceptHostKey = true;
        /**
         * Each host-key request is kept here, so the test can read its check result and key after
         * connecting. poll gives null if none came.
         */
        final BlockingQueue<KnownhostsRequest> hostKeyRequests = new LinkedBlockingQueue<>();
        /**
         * Both latches start at 1. A count still at 1 afterwards proves that onConnect, or
         * onError, never ran.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        final AtomicReference<String> error = new AtomicReference<>();

        @Override public String getHost() { return "127.0.0.1"; }
        @Override public int getPort() { return server.getPort(); }
        @Override public String getUsername() { return LocalSshServer.USER; }
        @Override public int getAddressType() { return 0; }
        @Override public String[] getKnownhosts() { return knownHosts; }
        @Override public KnownhostAlias getKnownhostAlias() { return null; }
        @Override public int getKeepaliveInterval() { return 0; }
        @Override public int getKeepaliveWantReply() { return 0; }
        @Override public Map<String, String> getEnvironmentVariables() { return null; }

        @Override
        public void onKnownhostsRequest(KnownhostsRequest request) {
            // The request is queued before it is answered, so it is recorded whether it is
            // resolved or cancelled.
            hostKeyRequests.add(request);
            if (acceptHostKey) {
                request.resolve();
            } else {
                request.cancel();
            }
        }

        @Override public String getPassword() { return password; }
        @Override public String getPublicKey() { return null; }
        @Override public String getPrivateKey() { return privateKey; }
        @Override public String getPassphrase() { return null; }
        @Override public void onSignRequest(SignRequest event) { }
        /**
         * Cancelling any keyboard-interactive prompt leaves only password or key authentication
         * able to succeed.
         */
        @Override public void onKeyboardInteractive(KeyboardInteractiveRequest request) { request.cancel(); }
        @Override public boolean autoDisconnect() { return true; }
        @Override public void onAuthInfo(int authState, int isDebug) { }

        @Override
        public void onError(int errCode, int errType, String errData) {
            // The error text feeds connect's failure message and the error checks, and releasing
            // failed ends the tests' waits.
            error.set(errData);
            failed.countDown();
        }

        @Override public void onConnect() { connected.countDown(); }
        @Override public void onDisconnect() { }
        @Override public void onDisconnectMessageReceived(int reason, String description, String language) { }
        @Override public ProxyOptions getProxyOptions() { return null; }
    }

    private Options connect(Options options) throws InterruptedException {
        client.connect(options);
        // On timeout, the message carries the text that onError stored, or null if no error came.
        assertTrue("connected: " + options.error.get(), options.connected.await(WAIT_SECONDS, TimeUnit.SECONDS));
        return options;
    }

    @Test
    public void newHostKeyIsAskedForThenExecAndShellRun() throws Exception {
        Options options = connect(new Options());
        // With an empty knownHosts, the first connection must be asked about as CHECK_NOTFOUND.
        // The offered key must equal the server's key as PublicKeyEntry formats it.
        KnownhostsRequest request = options.hostKeyRequests.poll();
        assertNotNull(request);
        assertEquals(KnownhostsRequest.CHECK_NOTFOUND, request.getCheckResult());
        assertEquals(server.hostKey(), request.getPublicKey());

        CountDownLatch execDone = new CountDownLatch(1);
        // These one-slot arrays let the anonymous callback write results. A status still at -1
        // means onComplete never ran.
        int[] exitStatus = {-1};
        String[] output = {null};
        client.exec(new SshClient.IExecOptions() {
            // The server runs this with /bin/sh -c, so the output is "hello\n" and the exit status
            // is 3.
            @Override public String getCommand() { return "echo hello; exit 3"; }

            @Override
            public void onComplete(int status, byte[] buffer) {
                exitStatus[0] = status;
                output[0] = new String(buffer, StandardCharsets.UTF_8);
                execDone.countDown();
            }

            // onError also releases the latch, so the wait ends and the status assertion fails
            // rather than the full wait running out.
            @Override public void onError(int type, int message, String info) { execDone.countDown(); }
        });
        assertTrue(execDone.await(WAIT_SECONDS, TimeUnit.SECONDS));
        assertEquals(3, exitStatus[0]);
        assertEquals("hello\n", output[0]);

        // StringBuffer's synchronized appends let onData add text while the test thread later
        // reads the whole buffer.
        StringBuffer screen = new StringBuffer();
        CountDownLatch shellClosed = new CountDownLatch(1);
        client.shell(new SshClient.IShellOptions() {
            @Override
            public void onReady(RemoteTerminal terminal) {
                // The pty is requested at 80x24 and resized to 100x30 once ready. The "exit" line
                // ends the shell, and onDisconnect releases shellClosed.
                terminal.sendSize(100, 30);
                terminal.sendData("echo hello\nexit\n".getBytes(StandardCharsets.UTF_8));
            }

            @Override public void onDisconnect(int errorType) { shellClosed.countDown(); }
            @Override public void onData(byte[] data) { screen.append(new String(data, StandardCharsets.UTF_8)); }
            @Override public PtyOptions getPtyOptions() { return new PtyOptions("xterm", 80, 24); }
            @Override public SshClient.IAgentOptions getAgentOptions() { return null; }
        });
        assertTrue(shellClosed.await(WAIT_SECONDS, TimeUnit.SECONDS));
        assertTrue(screen.toString(), screen.toString().contains("hello"));
    }

    @Test
    public void knownHostKeyIsNotAskedForAndAChangedOneIsRefused() throws Exception {
        Options known = new Options();
        known.knownHosts = new String[]{"[127.0.0.1]:" + server.getPort() + " " + server.hostKey()};
        connect(known);
        assertTrue(known.hostKeyRequests.isEmpty());
        // The first client is closed, disposed and replaced, and stopServer then cleans up the
        // second one.
        client.close();
        client.dispose();

        client = new SshClient();
        Options changed = new Options();
        String otherKey = new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking().getPublicKey();
        // The entry keeps the server's key type but takes the key data, the second space-separated
        // field, of a freshly generated team key. The host therefore matches while its key
        // differs, and acceptHostKey false cancels the request.
        String hostKeyType = server.hostKey().split(" ")[0];
        changed.knownHosts = new String[]{"[127.0.0.1]:" + server.getPort() + " " + hostKeyType + " "
                + otherKey.split(" ")[1]};
        changed.acceptHostKey = false;
        client.connect(changed);
        assertTrue(changed.failed.await(WAIT_SECONDS, TimeUnit.SECONDS));
        // A changed key is still passed to onKnownhostsRequest, as CHECK_MISMATCH. Cancelling it
        // ends in onError, and connected stays at 1.
        assertEquals(KnownhostsRequest.CHECK_MISMATCH, changed.hostKeyRequests.poll().getCheckResult());
        assertEquals(1, changed.connected.getCount());
    }

    @Test
    public void wrongPasswordEndsInAnError() throws Exception {
        Options options = new Options();
        options.password = "wrong";
        client.connect(options);
        assertTrue(options.failed.await(WAIT_SECONDS, TimeUnit.SECONDS));
        // A count still at 1 proves that onConnect never ran after the rejected password.
        assertEquals(1, options.connected.getCount());
        assertNotNull(options.error.get());
    }

    @Test
    public void teamKeyPairAuthenticates() throws Exception {
        SshKey key = new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking();
        assertNotNull(key);
        // This adds the public key to the in-memory list that LocalSshServer's public-key
        // authenticator checks.
        server.authorize(key.getPublicKey());
        Options options = new Options();
        // With an empty password, only the authorized private key can sign in.
        options.password = "";
        options.privateKey = key.getPrivateKey();
        connect(options);
        assertNull(options.error.get());
    }

    @Test
    public void sftpListsAFolder() throws Exception {
        // This is the same folder the server was given as its SFTP root in startServer.
        java.nio.file.Path root = folder.getRoot().toPath().resolve("sftp");
        // The listing is seeded with one folder and one file whose content, "hello", is 5 bytes.
        Files.createDirectory(root.resolve("logs"));
        Files.write(root.resolve("notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        connect(new Options());

        AtomicReference<Sftp> ready = new AtomicReference<>();
        CountDownLatch sftpReady = new CountDownLatch(1);
        client.sftp(new SshClient.ISftpOptions() {
            @Override public void onReady(Sftp sftp) { ready.set(sftp); sftpReady.countDown(); }
            @Override public void onDisconnect() { }
            // onError also releases the latch, so ready stays null and the next assertion fails.
            @Override public void onError(int message, int type, String info) { sftpReady.countDown(); }
        });
        assertTrue(sftpReady.await(WAIT_SECONDS, TimeUnit.SECONDS));
        assertNotNull(ready.get());

        List<DirEntry> entries = new ArrayList<>();
        CountDownLatch listed = new CountDownLatch(1);
        ready.get().listDir(root.toString(), new IListDirCallback() {
            @Override
            public void onSuccess(DirEntry[] found) {
                java.util.Collections.addAll(entries, found);
                listed.countDown();
            }

            @Override public void onError(int errorCode) { listed.countDown(); }
        });
        assertTrue(listed.await(WAIT_SECONDS, TimeUnit.SECONDS));
        DirEntry notes = null;
        DirEntry logs = null;
        // Entries are matched by name, without assuming any order, and any other entries are
        // ignored.
        for (DirEntry entry : entries) {
            if (entry.getName().equals("notes.txt")) notes = entry;
            if (entry.getName().equals("logs")) logs = entry;
        }
        assertNotNull(notes);
        // The file must report 5 bytes and a type other than 1, and the folder must report type 1.
        assertEquals(5, notes.getFileAttributes().getSize());
        assertFalse(notes.getFileAttributes().getType() == 1);
        assertNotNull(logs);
        assertEquals(1, logs.getFileAttributes().getType());
    }
}
