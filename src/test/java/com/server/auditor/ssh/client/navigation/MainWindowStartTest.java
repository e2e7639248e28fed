package com.server.auditor.ssh.client.navigation;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.terminal.core.session.TerminalSession;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.connections.ConnectionsFragment;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.host.NewHostFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.portforwarding.PortForwardingFragment;
import com.server.auditor.ssh.client.portforwarding.RuleEditFragment;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start reaches the main window: the manifest's Application, the launcher, then SshNavigationDrawerActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void launcherOpensTheMainWindowWhichSendsAFirstLaunchToTheWelcomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TermiusApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        // Robolectric runs no service by itself: the session storage service the main window binds is the real one.
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));

        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SshNavigationDrawerActivity.class.getName(), next.getComponent().getClassName());

        SshNavigationDrawerActivity main =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertNotNull(drawer.getMenu().findItem(R.id.terminals_nav_item));

        // Nobody is signed in and the onboarding was never seen: the main window opens the welcome screen.
        List<String> started = new ArrayList<>();
        Intent welcomeIntent = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
            if (intent.getComponent() != null && WelcomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
                welcomeIntent = intent;
            }
        }
        assertTrue(started.toString(), started.contains(WelcomeActivity.class.getName()));

        // The welcome screen opens with its image (Fresco, started by the Application) and its choices.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        assertFalse(welcome.isFinishing());
        assertNotNull(welcome.findViewById(R.id.center_image));
        assertEquals(welcome.getString(R.string.get_started),
                ((TextView) welcome.findViewById(R.id.create_account_button)).getText().toString());
    }

    private static Fragment shown(SshNavigationDrawerActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void sectionIntentsSentToTheRunningMainWindowShowTheirSections() {
        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
        SshNavigationDrawerActivity main = window.get();
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof HostGroupsBaseFragment);

        MainWindowHost.send(window, new Intent("VIEW_PORT_FORWARDING"));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof PortForwardingFragment);
        MainWindowHost.send(window, new Intent("VIEW_SFTP"));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof SftpFragment);
        MainWindowHost.send(window, new Intent("VIEW_CONNECTIONS"));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof ConnectionsFragment);
        MainWindowHost.send(window, new Intent("android.intent.action.QUICK_CONNECT"));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuickConnectFragment);
        // an action the main window does not know leaves the screen as it is
        MainWindowHost.send(window, new Intent("VIEW_NOTHING"));
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof QuickConnectFragment);
    }

    @Test
    public void snippetsFloatingMenuAndPortForwardingsButtonAreNotLeftOverOtherScreens() throws Exception {
        // Snippets and SFTP are in the drawer of a signed-in account whose vault syncs
        account.signInWithKeysAndSync("Premium", null);
        SshNavigationDrawerActivity main = MainWindowHost.open();
        FloatingActionMenu newItems = main.findViewById(R.id.floating_action_menu);
        for (int section : new int[]{R.id.terminals_nav_item, R.id.sftp_nav_item}) {
            assertTrue(MainWindowHost.openSection(main, R.id.snippets_nav_item) instanceof SnippetListFragment);
            assertFalse(newItems.isMenuButtonHidden());
            MainWindowHost.openSection(main, section);
            assertTrue(newItems.isMenuButtonHidden());
        }

        // New snippet: its editor shows no menu; back on the list, the menu shows again
        MainWindowHost.openSection(main, R.id.snippets_nav_item);
        MainWindowHost.tapFloatingMenuButton(main, "New snippet");
        assertTrue(shown(main) instanceof SnippetEditFragment);
        assertTrue(newItems.isMenuButtonHidden());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SnippetListFragment);
        assertFalse(newItems.isMenuButtonHidden());

        // Port forwarding's "+" (shown once a host is saved) is hidden on Terminals, SFTP and Keychain
        MainWindowHost.openSection(main, R.id.hosts_nav_item);
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        MainWindowHost.type(main, R.id.host_edit_text, "10.0.0.5");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "10.0.0.5");
        FloatingActionButton newRule = main.findViewById(R.id.floating_action_button);
        for (int section : new int[]{R.id.terminals_nav_item, R.id.sftp_nav_item, R.id.keychains_nav_item}) {
            assertTrue(MainWindowHost.openSection(main, R.id.pf_rules_nav_item) instanceof PortForwardingFragment);
            assertTrue(newRule.isShown());
            MainWindowHost.openSection(main, section);
            assertTrue(newRule.isHidden());
        }
        // Keychain's own menu is not under it
        MainWindowHost.onScreen(newItems.getMenuIconView());

        // the "+" opens New rule, whose editor hides it; back on the list it shows again and opens New rule
        MainWindowHost.openSection(main, R.id.pf_rules_nav_item);
        for (int tap = 0; tap < 2; tap++) {
            assertTrue(newRule.isShown());
            newRule.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(main) instanceof RuleEditFragment);
            assertTrue(newRule.isHidden());
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(main) instanceof PortForwardingFragment);
        }
    }

    @Test
    public void themesTapRestartsTheMainWindowInTheOtherTheme() {
        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
        assertTheme(window.get(), "White", R.color.palette_white);
        MainWindowHost.openSection(window.get(), R.id.themes_nav_item);
        assertTheme(window.get(), "Dark", R.color.palette_black_3);
        MainWindowHost.openSection(window.get(), R.id.themes_nav_item);
        assertTheme(window.get(), "White", R.color.palette_white);
    }

    // The drawer's Themes label and the window's own theme (its primary colour) agree.
    private static void assertTheme(SshNavigationDrawerActivity main, String label, int primaryColor) {
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals(label, ((TextView) drawer.getMenu().findItem(R.id.themes_nav_item).getActionView()).getText().toString());
        assertEquals(main.getColor(primaryColor), ThemeUtils.resolveThemeColor(main, R.attr.colorPrimary));
    }

    private static File keyFile(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String rsaPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
    }

    /** The key screen the main window opened for an imported key file, with the title it shows. */
    private static String importedKeyTitle(SshNavigationDrawerActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null
                    && SshKeyManagerChangeActivity.class.getName().equals(intent.getComponent().getClassName())) {
                SshKeyManagerChangeActivity screen = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, intent).setup().get();
                return ((EditText) screen.findViewById(R.id.editForTitleOfPublicKey)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void keyFilesOpenedFromAFileManagerAreImported() throws Exception {
        File first = keyFile("id_first", rsaPrivateKey());
        File second = keyFile("id_second", rsaPrivateKey());
        File notAKey = keyFile("notes.txt", "shopping list");
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(first), "application/octet-stream");
        // the manifest gives the file to the main window
        assertEquals(SshNavigationDrawerActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(open, 0).activityInfo.name);

        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start(open);
        assertEquals(first.getPath(), importedKeyTitle(window.get()));
        // the next file opened in the running main window is that file, not the last one
        MainWindowHost.send(window, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(second), "application/octet-stream"));
        assertEquals(second.getPath(), importedKeyTitle(window.get()));

        MainWindowHost.send(window, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notAKey), "text/plain"));
        assertNull(importedKeyTitle(window.get()));
        assertEquals(window.get().getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sshLinkOpensTheHostFormWhoseSavedHostConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://" + LocalSshServer.USER + "@127.0.0.1:" + server.getPort()))
                    .putExtra("com.serverauditor.password", LocalSshServer.PASSWORD);
            assertEquals(SshNavigationDrawerActivity.class.getName(),
                    app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
            SshNavigationDrawerActivity main = window.get();
            MainWindowHost.send(window, link);

            Fragment form = shown(main);
            assertTrue(String.valueOf(form), form instanceof NewHostFragment);
            assertEquals("127.0.0.1", ((EditText) form.requireView().findViewById(R.id.host_edit_text)).getText().toString());
            assertEquals(LocalSshServer.USER,
                    ((EditText) form.requireView().findViewById(R.id.ssh_username_edit_text)).getText().toString());
            shadowOf(main).clickMenuItem(R.id.save);

            List<HostDBModel> saved = new ArrayList<>();
            waitFor("the saved host", () -> {
                saved.addAll(ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted());
                return !saved.isEmpty();
            });
            assertEquals("127.0.0.1", saved.get(0).getAddress());
            // the saved host connects, opened as the launcher shortcuts open a host
            MainWindowHost.send(window, new Intent("android.intent.action.CONNECT_HOST")
                    .putExtra("shortcut_connection_id", saved.get(0).getIdInDatabase()));
            acceptHostKey(app);
            TerminalSession session = connectedTerminalSession();
            session.sendText("echo $USER-$((40+2))\n");
            waitFor("the command's output", () -> session.getEmulator().getScreen().toString().contains(LocalSshServer.USER + "-42"));
            SessionManager.getInstance().disconnectAllSessions();
        }
    }
}
