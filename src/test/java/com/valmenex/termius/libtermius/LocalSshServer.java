package com.valmenex.termius.libtermius;

import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.InvertedShell;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SSH server for tests: Apache MINA sshd on 127.0.0.1 and a free port, one user with a
 * password and the public keys the test authorizes or the user's ~/.ssh/authorized_keys lists, /bin/sh for shells
 * (on a pseudo-terminal) and commands (so Debian's mosh-server starts as a real server starts it), with the SFTP folder
 * as their home, SFTP starting in that folder with the paths the shells see (as a server's SFTP starts in the user's
 * home), port forwarding allowed.
 */
public final class LocalSshServer implements AutoCloseable {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret-password";

    private final SshServer mServer;
    private final List<PublicKey> mAuthorizedKeys = new CopyOnWriteArrayList<>();

    public LocalSshServer(Path sftpRoot) throws IOException {
        this(sftpRoot, null);
    }

    /**
     * With a verification code: the user signs in by keyboard-interactive with the code (the prompt
     * "Verification code: "), not with the password.
     */
    public LocalSshServer(Path sftpRoot, String verificationCode) throws IOException {
        mServer = SshServer.setUpDefaultServer();
        mServer.setHost("127.0.0.1");
        mServer.setPort(0);
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider();
        hostKeys.setAlgorithm("EC");
        mServer.setKeyPairProvider(hostKeys);
        mServer.setPasswordAuthenticator((username, password, session) ->
                USER.equals(username) && PASSWORD.equals(password));
        if (verificationCode != null) {
            mServer.setPasswordAuthenticator(null);
            mServer.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
                @Override
                public InteractiveChallenge generateChallenge(ServerSession session, String username, String lang, String subMethods) {
                    InteractiveChallenge challenge = new InteractiveChallenge();
                    challenge.addPrompt("Verification code: ", true);
                    return challenge;
                }

                @Override
                public boolean authenticate(ServerSession session, String username, List<String> responses) {
                    return USER.equals(username) && responses.equals(Collections.singletonList(verificationCode));
                }
            });
        }
        Path authorizedKeys = sftpRoot.resolve(".ssh").resolve("authorized_keys");
        mServer.setPublickeyAuthenticator((username, key, session) -> USER.equals(username)
                && (mAuthorizedKeys.stream().anyMatch(k -> KeyUtils.compareKeys(k, key)) || listed(authorizedKeys, key)));
        String home = "HOME=" + sftpRoot;
        // a shell on a pseudo-terminal (util-linux script), as a server gives one: its echo, Enter and new lines
        // are the terminal's, so sshd's own emulation of them stays off
        mServer.setShellFactory(new ProcessShellFactory("/bin/sh", "env", home, "SHELL=/bin/sh",
                "script", "-qefc", "/bin/sh", "/dev/null") {
            @Override
            protected InvertedShell createInvertedShell(ChannelSession channel) {
                return new ProcessShell(getElements()) {
                    @Override
                    protected Map<PtyMode, Integer> resolveShellTtyOptions(Map<PtyMode, Integer> modes) {
                        return Collections.emptyMap();
                    }
                };
            }
        });
        // commands see what a login on a real server gives them: its address (mosh-server -s binds there) and a UTF-8 locale
        mServer.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "env", home, "SHELL=/bin/sh",
                "SSH_CONNECTION=" + address(channel.getSession().getClientAddress()) + " "
                        + address(channel.getSession().getLocalAddress()), "LANG=C.UTF-8", "/bin/sh", "-c", command)
                .createShell(channel));
        mServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory() {
            @Override
            public Command createSubsystem(ChannelSession channel) {
                return new SftpSubsystem(channel, this) {
                    @Override
                    public Path getDefaultDirectory() {
                        return sftpRoot.toAbsolutePath();
                    }
                };
            }
        }));
        mServer.setFileSystemFactory(NativeFileSystemFactory.INSTANCE);
        mServer.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        mServer.start();
    }

    private static String address(java.net.SocketAddress address) {
        InetSocketAddress inet = (InetSocketAddress) address;
        return inet.getAddress().getHostAddress() + " " + inet.getPort();
    }

    /** Whether the user's ~/.ssh/authorized_keys lists the key, as a server reads it at each login. */
    private static boolean listed(Path authorizedKeys, PublicKey key) {
        try {
            for (AuthorizedKeyEntry entry : Files.exists(authorizedKeys)
                    ? AuthorizedKeyEntry.readAuthorizedKeys(authorizedKeys) : Collections.<AuthorizedKeyEntry>emptyList()) {
                if (KeyUtils.compareKeys(entry.resolvePublicKey(null, null, null), key)) {
                    return true;
                }
            }
        } catch (IOException | GeneralSecurityException unreadable) {
            return false;
        }
        return false;
    }

    public int getPort() {
        return mServer.getPort();
    }

    /** Lets the key of an authorized_keys line in. */
    public void authorize(String publicKeyLine) throws Exception {
        mAuthorizedKeys.add(PublicKeyEntry.parsePublicKeyEntry(publicKeyLine).resolvePublicKey(null, null, null));
    }

    /** The server's host key as a known hosts line holds it. */
    public String hostKey() throws Exception {
        KeyPairProvider provider = mServer.getKeyPairProvider();
        return PublicKeyEntry.toString(provider.loadKeys(null).iterator().next().getPublic());
    }

    @Override
    public void close() throws IOException {
        mServer.stop(true);
    }

}
