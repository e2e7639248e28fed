package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetHostsFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetProcessingActivity;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.SshKey;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.terminal.core.session.TerminalSession;

/**
 * SSH keys: a key made by the key generator screen (opened from the keychain's floating
 * menu) is saved and listed in the keychain, its editor shares the public key as a file through the
 * app's FileProvider, and the same private key opened as a file (the key screen's ACTION_VIEW path
 * through KeyFileImporter) is saved as a second key of the type read from it. The keychain's Import key opens
 * key files through the key chooser as that path does; a key's Export to host writes it into each picked
 * server's authorized_keys.
 */
@RunWith(RobolectricTestRunner.class)
public class SshKeyGenAndImportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @After
    public void disconnect() {
        SessionManager.getInstance().disconnectAllSessions();
    }

    /** Runs the main looper until the background work has written the keys (or 10 s passed). */
    private static List<SshKeyDBModel> waitForKeys(int count) throws InterruptedException {
        List<SshKeyDBModel> keys = new ArrayList<>();
        for (int i = 0; i < 200 && keys.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            keys = ServiceLocator.getInstance().getSshKeyDb().getItemListWhichNotDeleted();
            Thread.sleep(50);
        }
        return keys;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void generatedKeyIsSavedSharedAndItsFileImportsAsASecondKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSection(main, R.id.keychains_nav_item);
        MainWindowHost.onScreen(MainWindowHost.shown(main).requireView().findViewById(R.id.empty_title));
        MainWindowHost.tapFloatingMenuButton(main, "Generate key");
        Intent generate = shadowOf(app).getNextStartedActivity();
        assertEquals(SshKeyGenActivity.class.getName(), generate.getComponent().getClassName());
        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class, generate).setup().get();
        ((EditText) generator.findViewById(R.id.title_gen_key)).setText("laptop");
        shadowOf(generator).clickMenuItem(R.id.generate);

        List<SshKeyDBModel> keys = waitForKeys(1);
        assertEquals(1, keys.size());
        SshKeyDBModel generated = keys.get(0);
        assertEquals("laptop", generated.getLabel());
        assertEquals("ED25519", generated.getKeyType());
        assertTrue(generated.getPrivateKey().startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
        assertTrue(generated.getPublicKey().startsWith("ssh-ed25519 "));

        // the keychain lists the key; a tap opens its editor, whose share item sends the public key as a file
        RecyclerView list = MainWindowHost.shown(main).requireView().findViewById(R.id.recycler_view);
        HostGroupsBaseFragmentTest.row(list, "laptop").findViewById(R.id.clickable_layout).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, edit).setup().get();
        assertEquals("laptop", ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.export_via_email);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://com.server.auditor.ssh.client.fileprovider/share/laptop.pub", shared.toString());
        assertEquals(generated.getPublicKey(), new String(Files.readAllBytes(
                new File(app.getFilesDir(), "share/laptop.pub").toPath()), StandardCharsets.UTF_8));

        File keyFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id_laptop");
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            out.write(generated.getPrivateKey().getBytes(StandardCharsets.UTF_8));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(keyFile));
        SshKeyManagerChangeActivity importer =
                Robolectric.buildActivity(SshKeyManagerChangeActivity.class, open).setup().get();
        assertEquals(keyFile.getPath(),
                ((EditText) importer.findViewById(R.id.editForTitleOfPublicKey)).getText().toString());
        ((EditText) importer.findViewById(R.id.editForTitleOfPublicKey)).setText("imported");
        shadowOf(importer).clickMenuItem(R.id.save_key);

        keys = waitForKeys(2);
        assertEquals(2, keys.size());
        SshKeyDBModel imported = keys.get(1);
        assertEquals("imported", imported.getLabel());
        assertEquals(generated.getPrivateKey().trim(), imported.getPrivateKey());
        assertEquals("ED25519", imported.getKeyType());
    }
    private static File write(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The keychain's floating menu's Import key: the key chooser opens the system's file picker, where the file is
     * picked; the chooser's answer goes back to the keychain, which opens the key editor the app starts for it.
     */
    private static SshKeyManagerChangeActivity importThroughTheChooser(SshNavigationDrawerActivity main, File file) {
        MainWindowHost.tapFloatingMenuButton(main, "Import key");
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SshKeyChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        SshKeyChooserActivity picking = Robolectric.buildActivity(SshKeyChooserActivity.class, chooser.intent).setup().get();
        Intent picker = shadowOf(picking).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(picking).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(picking.isFinishing());
        shadowOf(main).receiveResult(chooser.intent, shadowOf(picking).getResultCode(), shadowOf(picking).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(SshKeyManagerChangeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void keyFilesPickedThroughTheKeychainsImportKeyOpenInTheKeyEditorAndSave() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String plain = new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking().getPrivateKey();
        String locked = Keygen.resetPrivateKeyPassword(new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking()
                .getPrivateKey(), null, "pass phrase").getPrivateKey();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSection(main, R.id.keychains_nav_item);

        // a file that is no key fails as a key file opened from another app does
        SshKeyManagerChangeActivity failed = importThroughTheChooser(main, write("notes.txt", "no key here"));
        assertEquals(failed.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        File plainFile = write("id_plain", plain);
        SshKeyManagerChangeActivity editor = importThroughTheChooser(main, plainFile);
        assertEquals(plainFile.getPath(), ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).getText().toString());
        assertFalse(editor.findViewById(R.id.passphrase_layout).isShown());
        ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).setText("plain");
        shadowOf(editor).clickMenuItem(R.id.save_key);
        waitForKeys(1);

        // a key under a passphrase: the editor asks for it
        editor = importThroughTheChooser(main, write("id_locked", locked));
        assertTrue(editor.findViewById(R.id.passphrase_layout).isShown());
        ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).setText("locked");
        ((EditText) editor.findViewById(R.id.editForPassPhrase)).setText("pass phrase");
        shadowOf(editor).clickMenuItem(R.id.save_key);

        List<SshKeyDBModel> keys = waitForKeys(2);
        assertEquals(List.of("plain", "locked"), List.of(keys.get(0).getLabel(), keys.get(1).getLabel()));
        assertEquals(plain.trim(), keys.get(0).getPrivateKey());
        assertEquals(locked.trim(), keys.get(1).getPrivateKey());
        assertEquals("pass phrase", keys.get(1).getPassphrase());
    }

    /** The key editor's Export to host: the hosts tapped in its picker, then its run button; the run's screen. */
    private static SnippetProcessingActivity exportTo(SshKeyManagerChangeActivity editor, String... hosts) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(editor).clickMenuItem(R.id.export_to_host);
        SshKeyExpActivity export = Robolectric.buildActivity(SshKeyExpActivity.class,
                startedActivity(app, SshKeyExpActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (Fragment page : export.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof SnippetHostsFragment) {
                list = page.requireView().findViewById(R.id.recycler_view);
            }
        }
        for (String host : hosts) {
            MainWindowHost.tap(list, host);
        }
        // the run's "close after run": each host's row then shows how its run ended
        CompoundButton closeAfterRun = export.findViewById(R.id.execution_switcher);
        assertTrue(closeAfterRun.isShown() && !closeAfterRun.isChecked());
        closeAfterRun.performClick();
        assertEquals("Run laptop on " + hosts.length + (hosts.length == 1 ? " target" : " targets"),
                ((TextView) export.findViewById(R.id.run_snippet)).getText().toString());
        export.findViewById(R.id.run_snippet).performClick();
        return Robolectric.buildActivity(SnippetProcessingActivity.class,
                startedActivity(app, SnippetProcessingActivity.class)).setup().get();
    }

    /** The footer of the run's row of this host, "" while it is not listed. */
    private static String footer(RecyclerView rows, String host) {
        View row = row(rows, host);
        return row == null ? "" : ((TextView) row.findViewById(R.id.footer_text)).getText().toString();
    }

    private File authorizedKeys(String server) {
        return new File(folder.getRoot(), server + "/.ssh/authorized_keys");
    }

    @Test
    public void exportToHostWritesTheKeyIntoEachPickedServersAuthorizedKeysAndAWrongPasswordFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // snippets, which the export runs, are for a paid plan
        account.signInWithKeysAndSync("Premium", null);
        SshKey key = new SshTeamKeyPairGenerator().generateSshTeamKeyPairBlocking();
        SshKeyDBModel laptop = new SshKeyDBModel("laptop", "", key.getPrivateKey(), key.getPublicKey());
        laptop.setIdInDatabase(ServiceLocator.getInstance().getSshKeyDb().add(laptop));
        try (LocalSshServer alpha = new LocalSshServer(folder.newFolder("alpha").toPath());
             LocalSshServer beta = new LocalSshServer(folder.newFolder("beta").toPath());
             LocalSshServer gamma = new LocalSshServer(folder.newFolder("gamma").toPath())) {
            saveSshHost(alpha, "alpha");
            saveSshHost(beta, "beta");
            saveSshHost(gamma, "gamma", new Identity(LocalSshServer.USER, "wrong password", null, false));
            // the servers were met before: their keys are known
            for (LocalSshServer server : List.of(alpha, beta, gamma)) {
                KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(), server.hostKey()));
            }
            ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
            SshNavigationDrawerActivity main = window.get();
            MainWindowHost.openSection(main, R.id.keychains_nav_item);
            HostGroupsBaseFragmentTest.row(MainWindowHost.shown(main).requireView().findViewById(R.id.recycler_view), "laptop")
                    .findViewById(R.id.clickable_layout).performClick();
            SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();

            // exported to two hosts: each server's authorized_keys lists the key (a connection's success shown as it comes)
            SnippetProcessingActivity running = exportTo(editor, "alpha", "beta");
            RecyclerView rows = running.findViewById(R.id.recycler_view);
            waitFor("both runs' end", () -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && "action_success".equals(next.getAction())) {
                    Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, next).setup();
                }
                return footer(rows, "alpha").equals("Exit code 0") && footer(rows, "beta").equals("Exit code 0");
            });
            for (String server : List.of("alpha", "beta")) {
                assertEquals(List.of(key.getPublicKey().trim()), Files.readAllLines(authorizedKeys(server).toPath()));
            }

            // gamma's server refuses the saved password: asked for another, the user cancels, its row shows the failure
            SnippetProcessingActivity refused = exportTo(editor, "gamma");
            openDialog(app, "action_prompt_password");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            RecyclerView gammaRows = refused.findViewById(R.id.recycler_view);
            waitFor("gamma's failure", () -> footer(gammaRows, "gamma")
                    .equals(refused.getString(R.string.snippet_status_connection_refused)));
            assertFalse(authorizedKeys("gamma").exists());

            // the key now logs in to alpha's server, without a password
            long byKey = saveSshHost(alpha, "alpha by key", new Identity(LocalSshServer.USER, null, laptop, false));
            MainWindowHost.send(window, new Intent("android.intent.action.CONNECT_HOST").putExtra("shortcut_connection_id", byKey));
            TerminalSession session = connectedTerminalSession();
            session.sendText("echo keyed-$((40+2))\n");
            waitFor("the shell's answer", () -> session.getEmulator().getScreen().toString().contains("keyed-42"));
        }
    }
}
