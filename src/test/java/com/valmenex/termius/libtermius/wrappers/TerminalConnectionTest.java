/*
 * Each test starts a LocalSshServer over a temporary folder that holds notes.txt. It hands a
 * Robolectric-created SessionStorageService binder to the SessionManager singleton, and after the
 * test it disconnects every session and closes the server. Hosts are saved in the hosts database,
 * and the returned id is kept on the Host. The prompts the app raises are answered in one of two
 * ways: through KeyboardInteractiveRequestActivity's static dialog info and its result receiver,
 * or by filling in and confirming the latest shown dialog. Each prompt is opened with openDialog
 * before it is answered, in the order the app raises them, so a step out of order makes the wait
 * for that prompt fail.
 */
package com.valmenex.termius.libtermius.wrappers;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.answerDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshTeamKeyPairGenerator;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.terminal.settings.ExecSessionConfig;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.SshKey;
import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.sftp.model.SftpFileModel;
import app.terminal.core.session.TerminalSession;
import app.terminal.session.base.BaseSession;
import app.terminal.type.ViewMode;

/**
 * A saved host connected through the app's own TerminalConnectionManager, SessionManager,
 * SessionStorageService and libtermius wrappers to the SSH server of the tests on this machine
 * (address and port from the saved host): host-key prompt answered in the connection dialog,
 * password then key authentication, `echo hello` typed and read back from the screen buffer, a
 * wrong password ending in the dialog's failure, and the exec and SFTP wrappers listing a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalConnectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalSshServer server;
    private java.nio.file.Path root;
    private Application app;
    private SessionStorageService service;

    @Before
    public void setUp() throws Exception {
        // The served root holds exactly one file, notes.txt, which both the exec listing and the
        // SFTP listing must report.
        root = folder.newFolder("sftp").toPath();
        Files.write(root.resolve("notes.txt"), "x".getBytes(StandardCharsets.UTF_8));
        server = new LocalSshServer(root);
        app = RuntimeEnvironment.getApplication();
        // Handing the bound service's binder to onServiceConnected does by hand what a completed
        // bind would do, so the sessions the tests open are kept by this service.
        service = Robolectric.setupService(SessionStorageService.class);
        SessionManager.getInstance().onServiceConnected(
                new ComponentName(app, SessionStorageService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // SessionManager is a process-wide instance, so sessions are dropped before the server
        // closes and nothing carries over into the next test.
        SessionManager.getInstance().disconnectAllSessions();
        server.close();
    }

    /**
     * Either argument may be null. A password-only host passes no key, and a key-only host passes
     * no password.
     */
    private Host savedHost(String password, SshKeyDBModel key) {
        SshProperties properties = new SshProperties();
        properties.setPort(server.getPort());
        properties.setIdentity(new Identity(LocalSshServer.USER, password, key, false));
        Host host = new Host("127.0.0.1", "test server", properties);
        host.setType(ConnectionType.ssh);
        // The id returned by the database insert is stored back on the Host, so the Host refers to
        // its saved row.
        host.setHostId(ServiceLocator.getInstance().getHostsDb().add(host.toDBModel(null, null, null, null, null, null)));
        return host;
    }

    /** Connects the saved host, accepts its host key in the dialog when it is new, and returns the open session. */
    private TerminalSession connect(Host host, boolean newHostKey) throws InterruptedException {
        // A throwaway Activity, built and set up by Robolectric, serves as the context the
        // connection manager needs. The call returns before the connection finishes, so the
        // prompts are awaited afterwards.
        TerminalConnectionManager.startTerminalSession(Robolectric.buildActivity(android.app.Activity.class).setup().get(), host);
        if (newHostKey) {
            openDialog(app, "action_prompt_yes_no");
            // The dialog's message is used as the failure text, which shows what was asked if the
            // activity is not open.
            assertTrue(KeyboardInteractiveRequestActivity.sDialogInfo.message, KeyboardInteractiveRequestActivity.sIsOpened);
            // the user's "yes" to the server's key
            KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
        }
        return connectedTerminalSession();
    }

    private void typeAndRead(TerminalSession session) throws InterruptedException {
        // The trailing newline submits the line to the remote shell.
        session.sendText("echo hello\n");
        waitFor("hello on the screen", () -> {
            // The emulator's screen text is read again on every poll until the output appears or
            // waitFor gives up.
            String screen = session.getEmulator().getScreen().toString();
            // the typed command is echoed, the output is on a line of its own
            return screen.replace("echo hello", "").contains("hello");
        });
    }

    @Test
    public void savedHostConnectsWithPasswordThenKeyAndShowsCommandOutput() throws Exception {
        // The first connection signs in with the password only, and its host key is unknown, so
        // the yes/no prompt is answered.
        typeAndRead(connect(savedHost(LocalSshServer.PASSWORD, null), true));
        SessionManager.getInstance().disconnectAllTerminalSessions();

        // A new key pair is generated for each run, and only its public half is authorized on the
        // server. The saved key model carries the private half.
        SshKey key = new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking();
        server.authorize(key.getPublicKey());
        SshKeyDBModel keyModel = new SshKeyDBModel("test key", "", key.getPrivateKey(), key.getPublicKey());
        // the server's key is known now: no prompt the second time
        typeAndRead(connect(savedHost(null, keyModel), false));
    }

    /**
     * The prompts of the main window's connect (opened by a saved host's launcher shortcut), each connection's dialog
     * finished before the next: an encrypted key's passphrase (with a wrong one the key does not sign in, and the
     * next connect asks again), a changed host key's warning accepted, and a keyboard-interactive code.
     */
    @Test
    public void mainWindowsConnectAsksThePassphraseTheChangedHostKeyAndTheCode() throws Exception {
        SshKey key = new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking();
        server.authorize(key.getPublicKey());
        // The private key is re-encrypted from no password (null) to "pass phrase", so signing in
        // with it needs that phrase at the passphrase prompt.
        String encrypted = Keygen.resetPrivateKeyPassword(key.getPrivateKey(), null, "pass phrase").getPrivateKey();
        SshKeyDBModel keyModel = new SshKeyDBModel("key", "", encrypted, key.getPublicKey());
        // The key is stored first and its database id set on the model, so the host's identity
        // points at a saved key.
        keyModel.setIdInDatabase(ServiceLocator.getInstance().getSshKeyDb().add(keyModel));
        long keyed = saveSshHost(server, "keyed", new Identity(LocalSshServer.USER, null, keyModel, false));
        // A second server on its own port and folder. The test later types "246810" at its
        // keyboard-interactive prompt.
        try (LocalSshServer coded = new LocalSshServer(folder.newFolder("coded").toPath(), "246810")) {
            // This identity has neither password nor key, so only the keyboard-interactive
            // exchange can sign it in.
            long codedHost = saveSshHost(coded, "coded", new Identity(LocalSshServer.USER, null, null, false));
            // the address of "coded" had another server's key when it was last connected
            KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + coded.getPort(), server.hostKey()));

            // the main window opened by the app's launcher shortcut of the host
            ActivityController<SshNavigationDrawerActivity> main = MainWindowHost.start(connect(keyed));
            // The wrong phrase is given first, so the key cannot be decrypted on this attempt.
            answer("action_prompt_passphrase", R.id.passphrase_layout, "wrong phrase");
            openDialog(app, "action_prompt_yes_no");
            // The yes/no prompt that follows is confirmed through the shared answerDialog step.
            answerDialog();
            // the key does not open with it: the server asks for a password instead, which the user cancels
            openDialog(app, "action_prompt_password");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor("the session to be dropped", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
            // connected again: the passphrase is asked again
            main.newIntent(connect(keyed));
            answer("action_prompt_passphrase", R.id.passphrase_layout, "pass phrase");
            // No yes/no prompt is awaited this time, only the passphrase, and then the success
            // step.
            openDialog(app, "action_success");
            typeAndRead(connectedTerminalSession());
            // Terminal sessions are closed before the coded host connects, so the next
            // connectedTerminalSession reads the new one.
            SessionManager.getInstance().disconnectAllTerminalSessions();

            main.newIntent(connect(codedHost));
            // the changed host key's warning, accepted
            openDialog(app, "action_prompt_yes_no");
            answerDialog();
            // The code goes into the field inside password_layout, which is the layout the
            // keyboard-interactive prompt uses here.
            answer("action_prompt_keyboard_interactive", R.id.password_layout, "246810");
            openDialog(app, "action_success");
            typeAndRead(connectedTerminalSession());
            // Known-host entries are "address key" strings. After the warning is accepted, coded's
            // address must map to coded's own key instead of the one planted earlier.
            List<String> knownHosts = Arrays.asList(ServiceLocator.getInstance().getKnownHostEntries());
            assertTrue(knownHosts.toString(), knownHosts.contains("[127.0.0.1]:" + coded.getPort() + " " + coded.hostKey()));
        }
    }

    // The intent of the host's launcher shortcut (ShortcutsHelper).
    private Intent connect(long hostId) {
        // The explicit component sends the intent to SshNavigationDrawerActivity, with empty data
        // and the host id in the "shortcut_connection_id" extra.
        return new Intent("android.intent.action.CONNECT_HOST", Uri.EMPTY, app, SshNavigationDrawerActivity.class)
                .putExtra("shortcut_connection_id", hostId);
    }

    // The connection dialog's prompt answered: the text typed into the field of the prompt's layout, and its OK.
    private void answer(String prompt, int layout, String text) throws InterruptedException {
        openDialog(app, prompt);
        // The most recently shown dialog is taken to be the prompt that openDialog just waited
        // for.
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) shown.findViewById(layout).findViewById(R.id.authPromptEditText)).setText(text);
        answerDialog();
    }

    @Test
    public void wrongPasswordEndsInTheConnectionFailure() throws Exception {
        TerminalConnectionManager.startTerminalSession(Robolectric.buildActivity(android.app.Activity.class).setup().get(), savedHost("wrong", null));
        openDialog(app, "action_prompt_yes_no");
        // This accepts the yes/no prompt about the server's host key before authentication starts.
        KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
        // the server refuses the saved password: the app asks for another one, the user cancels
        openDialog(app, "action_prompt_password");
        // The cancel result code ends the password prompt without a new password, so the session
        // is dropped.
        KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG, null);
        waitFor("the session to be dropped", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void execAndSftpListTheRemoteFolder() throws Exception {
        Host host = savedHost(LocalSshServer.PASSWORD, null);
        // The latch and the reference carry the exec result from the callback back to the test
        // thread.
        CountDownLatch execDone = new CountDownLatch(1);
        AtomicReference<String> output = new AtomicReference<>();
        SessionManager.getInstance().connectExecSession(host, new ExecCommand(true) {
            @Override public String getCommand() { return "ls " + root; }
            // Returning null here means there is no other command to fall back on.
            @Override public ExecCommand getAlternativeExecCommand() { return null; }
            // Both onResponse and onError store text and release the latch. A failure therefore
            // ends the wait too, and the error message becomes the failure text at the last
            // assertion.
            @Override public boolean onResponse(int code, String result) {
                output.set(result);
                execDone.countDown();
                return true;
            }
            @Override public void onError(int errorNumber, int errorCode, String errorMessage) {
                output.set(errorMessage);
                execDone.countDown();
            }
        }, null, new ExecSessionConfig(AppSettings.getInstance().getAppSharedPreferences()), false);
        // The exec connection raises the same host-key prompt as a terminal connection, and it is
        // accepted the same way.
        openDialog(app, "action_prompt_yes_no");
        KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
        waitFor("the exec output", () -> execDone.getCount() == 0);
        // A null value means neither callback ran before the latch was released.
        assertNotNull(output.get());

        AtomicReference<BaseSession> sftp = new AtomicReference<>();
        // Only onSessionConnected records anything, so a failed connect shows up as the waitFor
        // below running out.
        SessionManager.getInstance().connectSftpSession(host, 100, new SessionCallback() {
            @Override public void onSessionConnected(BaseSession session) { sftp.set(session); }
            @Override public void onSessionConnectFailed(int errorCode) { }
            @Override public void onSessionDisconnected(BaseSession session) { }
        });
        waitFor("the SFTP session", () -> sftp.get() != null);
        List<SftpFileModel> entries = new ArrayList<>();
        CountDownLatch listed = new CountDownLatch(1);
        ((FileSystemSession) sftp.get()).listPath(ViewMode.Abc_show, entries, root.toString(), new SftpListListener(listed));
        // The latch is released on success and on error alike. On an error the names list below
        // lacks notes.txt and the assertion fails with the names read.
        waitFor("the SFTP listing", () -> listed.getCount() == 0);
        List<String> names = new ArrayList<>();
        for (SftpFileModel entry : entries) {
            names.add(entry.getName());
        }
        // SFTP and exec must both see notes.txt, the one file written in setUp.
        assertTrue(names.toString(), names.contains("notes.txt"));
        assertTrue(output.get(), output.get().contains("notes.txt"));
    }

    /**
     * Ends the listing wait on a finished ls, an error code or an error message. Every other
     * callback is ignored.
     */
    private static final class SftpListListener implements OnLibTermiusSftpSessionActionListener {
        private final CountDownLatch done;

        SftpListListener(CountDownLatch done) { this.done = done; }

        @Override public void onError(int error) { done.countDown(); }
        @Override public void onCdRequestFinished(boolean isFile) { }
        @Override public void onLsRequestFinished(List<SftpFileModel> list, String path) { done.countDown(); }
        @Override public void onPutRequestFinished(String remoteFile, String localFile, View.OnClickListener clickListener) { }
        @Override public void onGetRequestFinished(String remoteFile, String localFile, View.OnClickListener clickListener) { }
        @Override public void onRmDirRequestFinished(String path, String remoteFile, View.OnClickListener clickListener) { }
        @Override public void onRmRequestFinished(String remoteFile, String localFile) { }
        @Override public void onGetHomePathRequestFinished(String path) { }
        @Override public void onGetPathRequestFinished(String path) { }
        @Override public void onTransferredUriReady(Uri fileUri) { }
        @Override public void onRequestSizeExecuted(int direction, boolean isFile, String path, long size) { }
        @Override public void onFileTransferred(int direction, boolean isFile) { }
        @Override public void onFilesListPrepared(int direction, boolean isFile, boolean isHidden, String path, List<SftpFileModel> list) { }
        @Override public void onMkDirRequestFinished(String message) { }
        @Override public void onChangeModeRequestFinished(String message) { }
        @Override public void onRenameRequestFinished(String message) { }
        @Override public void showErrorMessage(String message) { done.countDown(); }
    }
}
