/*
 * Stand-in for the native half of libtermius (libtermius.so is not here): the natives of the
 * app's SshClient (src/main/java/com/valmenex/termius/libtermius/SshClient.java), as a
 * Robolectric shadow registered in src/test/resources/robolectric.properties. Hands on to
 * Apache MINA sshd: connection (direct or through an HTTP/SOCKS5 proxy), known-host check
 * through ISshOptions.onKnownhostsRequest, password, public-key and keyboard-interactive
 * authentication, PTY shell and interactive exec with resize, exec with exit status, SFTP,
 * local, remote and dynamic port forwarding, agent forwarding of the SshAgentStorage's keys.
 * Each SshClient runs its requests one after another on its own thread; callbacks come from there.
 */
package com.valmenex.termius.libtermius;

import com.valmenex.termius.libtermius.sftp.Sftp;

import org.apache.sshd.agent.local.AgentImpl;
import org.apache.sshd.agent.local.LocalAgentFactory;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ChannelSession;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.future.AuthFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfiguration;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.common.session.SessionHeartbeatController;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs each SshClient request as a task on the one daemon thread that init creates, so init must
 * come first, and a shell, exec, SFTP or forwarding request made after connect runs only once
 * doConnect has finished. doConnect keeps the authenticated session in mSession; each later
 * request reads it and, when it is null, answers with onDisconnect or onError instead of opening a
 * channel. Host-key, keyboard-interactive and agent prompts each wait on a PendingRequest for the
 * app's answer, up to its timeout. close and dispose set mClosed, so an exception in doConnect
 * after either is not passed to onError. The session listener clears mSession and calls
 * onDisconnect when that same session closes.
 */
@Implements(SshClient.class)
public class ShadowSshClient {
    /** Error types of ISshOptions.onError. */
    public static final int ERROR_TYPE_CONNECTION = 1;
    public static final int ERROR_TYPE_AUTHENTICATION = 2;
    public static final int ERROR_TYPE_HOST_KEY = 3;
    public static final int ERROR_TYPE_CHANNEL = 4;

    /** Error codes of ISshOptions.onError and IExecOptions.onError. */
    public static final int ERROR_CODE_FAILED = 1;
    public static final int ERROR_CODE_CANCELED = 2;

    private static final long CONNECT_TIMEOUT_SECONDS = 30;

    @RealObject
    private SshClient mRealObject;

    private ExecutorService mExecutor;
    private org.apache.sshd.client.SshClient mClient;
    private volatile ClientSession mSession;
    private volatile SshClient.ISshOptions mOptions;
    private volatile boolean mClosed;

    @Implementation
    protected void init() {
        mExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "libtermius-ssh");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Implementation
    protected void connect(SshClient.ISshOptions options) {
        mOptions = options;
        mExecutor.execute(() -> doConnect(options));
    }

    private void doConnect(SshClient.ISshOptions options) {
        String stage = "connect";
        try {
            mClient = org.apache.sshd.client.SshClient.setUpDefaultClient();
            mClient.setServerKeyVerifier((session, address, key) -> verifyHostKey(options, key));
            mClient.setUserInteraction(new KeyboardInteraction(options));
            mClient.setAgentFactory(new LocalAgentFactory());
            // a remote rule's connections come back as forwarded-tcpip channels, which MINA's client refuses by default
            mClient.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
            mClient.start();

            ClientSession session = openSession(options);
            mSession = session;
            if (options.getKeepaliveInterval() > 0) {
                session.setSessionHeartbeat(SessionHeartbeatController.HeartbeatType.IGNORE,
                        Duration.ofSeconds(options.getKeepaliveInterval()));
            }
            session.addSessionListener(new org.apache.sshd.common.session.SessionListener() {
                @Override
                public void sessionDisconnect(org.apache.sshd.common.session.Session s, int reason, String msg,
                                              String language, boolean initiator) {
                    if (!initiator) {
                        options.onDisconnectMessageReceived(reason, msg, language);
                    }
                }

                @Override
                public void sessionClosed(org.apache.sshd.common.session.Session s) {
                    if (mSession == s) {
                        mSession = null;
                        options.onDisconnect();
                    }
                }
            });

            stage = "authentication";
            addIdentities(session, options);
            AuthFuture auth = session.auth();
            auth.await(Duration.ofMinutes(PendingRequest.ANSWER_TIMEOUT_MINUTES));
            if (!auth.isSuccess()) {
                Throwable cause = auth.getException();
                mSession = null;
                session.close(true);
                options.onError(ERROR_TYPE_AUTHENTICATION, ERROR_CODE_FAILED,
                        "Authentication failed" + (cause != null ? ": " + cause.getMessage() : ""));
                return;
            }
            options.onAuthInfo(1, 0);
            options.onConnect();
        } catch (Exception e) {
            ClientSession session = mSession;
            mSession = null;
            if (session != null) {
                session.close(true);
            }
            if (!mClosed) {
                int type = "connect".equals(stage) ? ERROR_TYPE_CONNECTION : ERROR_TYPE_AUTHENTICATION;
                options.onError(type, ERROR_CODE_FAILED, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    private ClientSession openSession(SshClient.ISshOptions options) throws IOException {
        ProxyOptions proxy = options.getProxyOptions();
        String username = options.getUsername() == null ? "" : options.getUsername();
        if (proxy == null || proxy.getHost() == null) {
            return mClient.connect(username, options.getHost(), options.getPort())
                    .verify(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS).getSession();
        }
        // Through a proxy: a local port hands each byte on to a tunnel the proxy opened
        Socket tunnel = ProxyTunnel.open(proxy, options.getHost(), options.getPort());
        int localPort = ProxyTunnel.relay(tunnel);
        return mClient.connect(username, "127.0.0.1", localPort)
                .verify(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS).getSession();
    }

    private void addIdentities(ClientSession session, SshClient.ISshOptions options) {
        String privateKey = options.getPrivateKey();
        if (privateKey != null && !privateKey.isEmpty()) {
            KeyPair keyPair = Keygen.loadKeyPair(privateKey, options.getPassphrase());
            if (keyPair != null) {
                session.addPublicKeyIdentity(keyPair);
            }
        }
        String password = options.getPassword();
        if (password != null && !password.isEmpty()) {
            session.addPasswordIdentity(password);
        }
    }

    private boolean verifyHostKey(SshClient.ISshOptions options, PublicKey key) {
        KnownhostAlias alias = options.getKnownhostAlias();
        String host = alias != null ? alias.getHost() : options.getHost();
        String port = alias != null ? alias.getPort() : String.valueOf(options.getPort());
        String publicKey = PublicKeyEntry.toString(key);
        int checkResult = KnownHosts.check(options.getKnownhosts(), host, port, publicKey);
        if (checkResult == KnownhostsRequest.CHECK_MATCH) {
            return true;
        }
        KnownhostsRequest request = new KnownhostsRequest(publicKey, KeyUtils.getKeyType(key),
                KeyUtils.getFingerPrint(BuiltinDigests.sha256, key), checkResult, alias);
        options.onKnownhostsRequest(request);
        return request.await();
    }

    /** Keyboard-interactive prompts go to ISshOptions.onKeyboardInteractive; passwords are offered first. */
    private final class KeyboardInteraction implements UserInteraction {
        private final SshClient.ISshOptions mSshOptions;

        KeyboardInteraction(SshClient.ISshOptions options) {
            mSshOptions = options;
        }

        @Override
        public String[] interactive(org.apache.sshd.client.session.ClientSession session, String name,
                                    String instruction, String lang, String[] prompt, boolean[] echo) {
            SshPrompt[] prompts = new SshPrompt[prompt.length];
            for (int i = 0; i < prompt.length; i++) {
                prompts[i] = new SshPrompt(prompt[i], echo[i]);
            }
            KeyboardInteractiveRequest request = new KeyboardInteractiveRequest(name, instruction, prompts);
            mSshOptions.onKeyboardInteractive(request);
            return request.await() ? request.getAnswers() : null;
        }

        @Override
        public String getUpdatedPassword(org.apache.sshd.client.session.ClientSession session, String prompt, String lang) {
            return null;
        }
    }

    @Implementation
    protected void shell(SshClient.IShellOptions options) {
        mExecutor.execute(() -> {
            ClientSession session = mSession;
            if (session == null) {
                options.onDisconnect(-1);
                return;
            }
            try {
                ChannelShell channel = session.createShellChannel(ptyConfiguration(options.getPtyOptions()),
                        environment());
                boolean agent = useAgent(options.getAgentOptions());
                channel.setAgentForwarding(agent);
                openInteractive(channel, options::onData, () -> {
                    options.onDisconnect(exitStatus(channel));
                    // as the native client, the connection ends with its shell (reported by its onDisconnect)
                    session.close(false);
                });
                options.onReady(new RemoteTerminal(channel));
                if (agent) {
                    options.getAgentOptions().onComplete(true);
                }
            } catch (IOException e) {
                options.onDisconnect(-1);
            }
        });
    }

    @Implementation
    protected void interactiveExec(SshClient.IInteractiveExecOptions options) {
        mExecutor.execute(() -> {
            ClientSession session = mSession;
            if (session == null) {
                options.onDisconnect();
                return;
            }
            try {
                ChannelExec channel = session.createExecChannel(options.getCommand(),
                        ptyConfiguration(options.getPtyOptions()), environment());
                channel.setUsePty(true);
                channel.setAgentForwarding(useAgent(options.getAgentOptions()));
                openInteractive(channel, options::onData, options::onDisconnect);
                options.onReady(new RemoteTerminal(channel));
            } catch (IOException e) {
                options.onDisconnect();
            }
        });
    }

    private interface DataSink {
        void onData(byte[] data);
    }

    /** Opens the channel and hands what the server sends on to onData until the channel closes. */
    private void openInteractive(ChannelSession channel, DataSink sink, Runnable onClosed) throws IOException {
        channel.setRedirectErrorStream(true);
        channel.setStreaming(org.apache.sshd.client.channel.ClientChannel.Streaming.Sync);
        channel.open().verify(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try (InputStream out = channel.getInvertedOut()) {
                int read;
                while ((read = out.read(buffer)) != -1) {
                    if (read > 0) {
                        sink.onData(java.util.Arrays.copyOf(buffer, read));
                    }
                }
            } catch (IOException ignored) {
                // the channel closed
            }
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED, ClientChannelEvent.EXIT_STATUS),
                    TimeUnit.SECONDS.toMillis(5));
            onClosed.run();
        }, "libtermius-channel");
        reader.setDaemon(true);
        reader.start();
    }

    private static int exitStatus(ChannelSession channel) {
        Integer status = channel.getExitStatus();
        return status == null ? -1 : status;
    }

    private PtyChannelConfiguration ptyConfiguration(PtyOptions ptyOptions) {
        PtyChannelConfiguration configuration = new PtyChannelConfiguration();
        if (ptyOptions != null) {
            if (ptyOptions.getTerminalType() != null) {
                configuration.setPtyType(ptyOptions.getTerminalType());
            }
            if (ptyOptions.getColumns() > 0) {
                configuration.setPtyColumns(ptyOptions.getColumns());
            }
            if (ptyOptions.getRows() > 0) {
                configuration.setPtyLines(ptyOptions.getRows());
            }
        }
        return configuration;
    }

    private Map<String, ?> environment() {
        SshClient.ISshOptions options = mOptions;
        Map<String, String> variables = options == null ? null : options.getEnvironmentVariables();
        return variables == null ? Collections.emptyMap() : variables;
    }

    /** Agent forwarding: the agent offers the keys of the SshAgentStorage, once the user agrees. */
    private boolean useAgent(SshClient.IAgentOptions agentOptions) {
        if (agentOptions == null || !agentOptions.isEnabled() || agentOptions.getStorage() == null) {
            return false;
        }
        SshAgentPromptRequest prompt = new SshAgentPromptRequest();
        agentOptions.onPrompt(prompt);
        if (!prompt.await()) {
            return false;
        }
        LocalAgentFactory factory = (LocalAgentFactory) mClient.getAgentFactory();
        AgentImpl agent = (AgentImpl) factory.getAgent();
        for (KeyPair keyPair : agentOptions.getStorage().getKeys()) {
            try {
                agent.addIdentity(keyPair, "");
            } catch (IOException ignored) {
                // this key is left out
            }
        }
        return true;
    }

    @Implementation
    protected void exec(SshClient.IExecOptions options) {
        mExecutor.execute(() -> {
            ClientSession session = mSession;
            if (session == null) {
                options.onError(ERROR_TYPE_CHANNEL, ERROR_CODE_FAILED, "Not connected");
                return;
            }
            try (ChannelExec channel = session.createExecChannel(options.getCommand(), null, environment())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                channel.setOut(out);
                channel.setErr(new ByteArrayOutputStream());
                channel.open().verify(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);
                options.onComplete(exitStatus(channel), out.toByteArray());
            } catch (IOException e) {
                options.onError(ERROR_TYPE_CHANNEL, ERROR_CODE_FAILED, e.getMessage());
            }
        });
    }

    @Implementation
    protected void sftp(SshClient.ISftpOptions options) {
        mExecutor.execute(() -> {
            ClientSession session = mSession;
            if (session == null) {
                options.onError(6, ERROR_TYPE_CHANNEL, "Not connected");
                return;
            }
            try {
                org.apache.sshd.sftp.client.SftpClient client = SftpClientFactory.instance()
                        // version 3, as OpenSSH's server speaks it: its listing gives each entry's long name (ls -l)
                        .createSftpClient(session, org.apache.sshd.sftp.client.SftpVersionSelector.fixedVersionSelector(3));
                client.getClientChannel().addChannelListener(new org.apache.sshd.common.channel.ChannelListener() {
                    @Override
                    public void channelClosed(org.apache.sshd.common.channel.Channel channel, Throwable reason) {
                        options.onDisconnect();
                    }
                });
                options.onReady(new Sftp(client));
            } catch (IOException e) {
                options.onError(4, ERROR_TYPE_CHANNEL, e.getMessage());
            }
        });
    }

    @Implementation
    protected void portForwarding(int type, SshClient.IPortForwardingOptions options) {
        mExecutor.execute(() -> {
            ClientSession session = mSession;
            if (session == null) {
                options.onDisconnect();
                return;
            }
            String bindAddress = options.getBindAddress() == null || options.getBindAddress().isEmpty()
                    ? "127.0.0.1" : options.getBindAddress();
            try {
                SshdSocketAddress bound;
                switch (type) {
                    case SshClient.PORT_FORWARDING_LOCAL:
                        bound = session.startLocalPortForwarding(new SshdSocketAddress(bindAddress, options.getPort()),
                                new SshdSocketAddress(options.getHost(), options.getHostPort()));
                        break;
                    case SshClient.PORT_FORWARDING_REMOTE:
                        bound = session.startRemotePortForwarding(new SshdSocketAddress(bindAddress, options.getPort()),
                                new SshdSocketAddress(options.getHost(), options.getHostPort()));
                        break;
                    case SshClient.PORT_FORWARDING_DYNAMIC:
                        bound = session.startDynamicPortForwarding(new SshdSocketAddress(bindAddress, options.getPort()));
                        break;
                    default:
                        options.onDisconnect();
                        return;
                }
                options.onReady(new PortForwarding(bound.getPort()));
            } catch (IOException e) {
                options.onDisconnect();
            }
        });
    }

    @Implementation
    protected void close() {
        mClosed = true;
        ClientSession session = mSession;
        if (session != null) {
            session.close(false);
        }
    }

    @Implementation
    protected void dispose() {
        mClosed = true;
        ClientSession session = mSession;
        mSession = null;
        if (session != null) {
            session.close(true);
        }
        if (mClient != null) {
            mClient.stop();
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
    }

    /** The app's known hosts lines: "host type base64" or "[host]:port type base64". */
    static final class KnownHosts {
        private KnownHosts() {
        }

        static int check(String[] entries, String host, String port, String publicKey) {
            if (entries == null) {
                return KnownhostsRequest.CHECK_NOTFOUND;
            }
            String bracketed = "[" + host + "]:" + port;
            String key = keyOf(publicKey);
            boolean hostFound = false;
            for (String entry : entries) {
                if (entry == null) {
                    continue;
                }
                String[] parts = entry.trim().split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                boolean sameHost = false;
                for (String name : parts[0].split(",")) {
                    if (name.equals(bracketed) || ("22".equals(port) && name.equals(host))) {
                        sameHost = true;
                    }
                }
                if (!sameHost || !parts[1].equals(publicKey.split("\\s+")[0])) {
                    continue;
                }
                hostFound = true;
                if ((parts[1] + " " + parts[2]).equals(key)) {
                    return KnownhostsRequest.CHECK_MATCH;
                }
            }
            return hostFound ? KnownhostsRequest.CHECK_MISMATCH : KnownhostsRequest.CHECK_NOTFOUND;
        }

        private static String keyOf(String publicKey) {
            String[] parts = publicKey.trim().split("\\s+");
            return parts.length >= 2 ? parts[0] + " " + parts[1] : publicKey.trim();
        }
    }

    /** A connection through an HTTP CONNECT or SOCKS proxy, relayed to a local port for sshd. */
    static final class ProxyTunnel {
        private ProxyTunnel() {
        }

        static Socket open(ProxyOptions proxy, String host, int port) throws IOException {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()),
                    (int) TimeUnit.SECONDS.toMillis(CONNECT_TIMEOUT_SECONDS));
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            if (proxy.getType() == ProxyOptions.TYPE_HTTP) {
                StringBuilder request = new StringBuilder("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: "
                        + host + ":" + port + "\r\n");
                if (proxy.getUsername() != null) {
                    String credentials = proxy.getUsername() + ":" + (proxy.getPassword() == null ? "" : proxy.getPassword());
                    request.append("Proxy-Authorization: Basic ").append(java.util.Base64.getEncoder()
                            .encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
                }
                out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String status = readLine(in);
                if (!status.matches("HTTP/\\S+ 2\\d\\d.*")) {
                    socket.close();
                    throw new IOException("Proxy refused: " + status);
                }
                while (!readLine(in).isEmpty()) {
                    // headers
                }
            } else if (proxy.getType() == ProxyOptions.TYPE_SOCKS4) {
                java.net.InetAddress address = java.net.InetAddress.getByName(host);
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                request.write(new byte[]{4, 1, (byte) (port >> 8), (byte) port});
                request.write(address.getAddress());
                if (proxy.getUsername() != null) {
                    request.write(proxy.getUsername().getBytes(StandardCharsets.UTF_8));
                }
                request.write(0);
                out.write(request.toByteArray());
                out.flush();
                byte[] reply = readFully(in, 8);
                if (reply[1] != 0x5a) {
                    socket.close();
                    throw new IOException("SOCKS4 proxy refused");
                }
            } else {
                boolean withPassword = proxy.getUsername() != null;
                out.write(withPassword ? new byte[]{5, 2, 0, 2} : new byte[]{5, 1, 0});
                out.flush();
                byte[] method = readFully(in, 2);
                if (method[1] == 2) {
                    byte[] user = proxy.getUsername().getBytes(StandardCharsets.UTF_8);
                    byte[] pass = (proxy.getPassword() == null ? "" : proxy.getPassword()).getBytes(StandardCharsets.UTF_8);
                    ByteArrayOutputStream auth = new ByteArrayOutputStream();
                    auth.write(1);
                    auth.write(user.length);
                    auth.write(user);
                    auth.write(pass.length);
                    auth.write(pass);
                    out.write(auth.toByteArray());
                    out.flush();
                    if (readFully(in, 2)[1] != 0) {
                        socket.close();
                        throw new IOException("SOCKS5 proxy refused the credentials");
                    }
                } else if (method[1] != 0) {
                    socket.close();
                    throw new IOException("SOCKS5 proxy refused");
                }
                byte[] name = host.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                request.write(new byte[]{5, 1, 0, 3, (byte) name.length});
                request.write(name);
                request.write(new byte[]{(byte) (port >> 8), (byte) port});
                out.write(request.toByteArray());
                out.flush();
                byte[] reply = readFully(in, 4);
                if (reply[1] != 0) {
                    socket.close();
                    throw new IOException("SOCKS5 proxy refused the connection");
                }
                int addressLength = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : readFully(in, 1)[0] & 0xff;
                readFully(in, addressLength + 2);
            }
            return socket;
        }

        /** Accepts one connection on a free local port and relays it to the tunnel. */
        static int relay(Socket tunnel) throws IOException {
            java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(() -> {
                try (java.net.ServerSocket s = server) {
                    Socket local = s.accept();
                    pipe(local.getInputStream(), tunnel.getOutputStream(), local, tunnel);
                    pipe(tunnel.getInputStream(), local.getOutputStream(), local, tunnel);
                } catch (IOException ignored) {
                    // the connection ended
                }
            }, "libtermius-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
            return server.getLocalPort();
        }

        private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        out.flush();
                    }
                } catch (IOException ignored) {
                    // one side closed
                }
                try {
                    a.close();
                    b.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }, "libtermius-proxy-pipe");
            thread.setDaemon(true);
            thread.start();
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        private static byte[] readFully(InputStream in, int length) throws IOException {
            byte[] data = new byte[length];
            int count = 0;
            while (count < length) {
                int read = in.read(data, count, length - count);
                if (read == -1) {
                    throw new IOException("Proxy closed the connection");
                }
                count += read;
            }
            return data;
        }
    }
}
