package com.server.auditor.ssh.client.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.onScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tapOnScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.type;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.typeOnScreen;
import static org.robolectric.Shadows.shadowOf;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.group.CreateGroupFragment;
import com.server.auditor.ssh.client.identity.SelectIdentityFragment;
import com.server.auditor.ssh.client.identity.SelectKeyFragment;
import com.server.auditor.ssh.client.local.CreateLocalFragment;
import com.server.auditor.ssh.client.local.EditLocalFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.proxy.edit.ProxyEditFragment;
import com.server.auditor.ssh.client.selector.TagSelectionFragment;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.ui.chaining.ChainingHostDialog;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import app.terminal.core.session.TerminalSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The host and group editors save through the app's own fragments, sync helpers and adapters: a host's chain,
 * proxy, startup snippet and tags are picked in the editor, stored, shown again, and used at connect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HostEditorSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @After
    public void disconnect() {
        SessionManager.getInstance().disconnectAllSessions();
    }

    private static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Runs the main looper until the background save has written its rows (or 5 s passed). */
    private static List<HostDBModel> waitForHosts(int count) throws InterruptedException {
        List<HostDBModel> hosts = new ArrayList<>();
        for (int i = 0; i < 100 && hosts.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            hosts = ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted();
            Thread.sleep(50);
        }
        return hosts;
    }

    @Test
    public void newHostEditorSavesTheHostIntoTheGroupItWasOpenedFor() throws InterruptedException {
        long groupId = ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));

        NewHostFragment fragment = NewHostFragment.newInstanceForGroup(groupId);
        show(fragment);
        onScreen((EditText) fragment.requireView().findViewById(R.id.host_edit_text)).setText("10.0.0.5");
        onScreen((EditText) fragment.requireView().findViewById(R.id.host_alias_edit_text)).setText("web");
        assertEquals("Production", onScreen((TextView) fragment.requireView().findViewById(R.id.group_text_view)).getText().toString());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        List<HostDBModel> hosts = waitForHosts(1);
        assertEquals(1, hosts.size());
        HostDBModel saved = hosts.get(0);
        assertEquals("10.0.0.5", saved.getAddress());
        assertEquals("web", saved.getTitle());
        assertEquals(Long.valueOf(groupId), saved.getGroupId());
        assertNotNull("the SSH settings are stored with the host", saved.getSshConfigId());
    }

    @Test
    public void groupEditorRefusesASecondGroupOfTheSameNameInTheSameParent() throws InterruptedException {
        ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));

        CreateGroupFragment fragment = CreateGroupFragment.newInstance(null);
        show(fragment);
        onScreen((EditText) fragment.requireView().findViewById(R.id.title_edit_text)).setText("Production");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<GroupDBModel> groups = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted();
        assertEquals(1, groups.size());
    }

    /** Taps a button of the editor's SSH identity editor, then the picker's row of this title; back in the editor. */
    private static void pick(SshNavigationDrawerActivity main, int buttonId, Class<?> picker, String title) {
        Class<?> editor = shown(main).getClass();
        tapOnScreen(shown(main).requireView().findViewById(R.id.ssh_identity_editor_layout).findViewById(buttonId));
        assertTrue(picker.isInstance(shown(main)));
        HostGroupsBaseFragmentTest.row(shown(main).requireView().findViewById(R.id.recycler_view), title)
                .findViewById(R.id.clickable_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isInstance(shown(main)));
    }

    /** The key row of the editor's SSH identity editor, on the screen. */
    private static TextView keyRow(SshNavigationDrawerActivity main) {
        return onScreen(shown(main).requireView().findViewById(R.id.ssh_identity_editor_layout).findViewById(R.id.key_text_view));
    }

    private static Identity savedIdentity(HostDBModel host) {
        return ServiceLocator.getInstance().getHostsRepository().getHost(host.getIdInDatabase())
                .getSshProperties().getIdentity();
    }

    @Test
    public void hostEditorGivesOneHostAKeyAndAnotherASavedIdentity() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        long keyId = ServiceLocator.getInstance().getSshKeyDb()
                .add(new SshKeyDBModel("laptop", null, "PRIVATE", "ssh-ed25519 AAAA"));
        long identityId = ServiceLocator.getInstance().getIdentityDb()
                .add(new IdentityDBModel("deploy", "s3cret", "Deploy", keyId, true));
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // a user name and a key of the keychain (the key row; the Telnet section has none)
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        assertFalse(shown(main).requireView().findViewById(R.id.telnet_identity_editor_layout)
                .findViewById(R.id.key_layout).getVisibility() == View.VISIBLE);
        typeOnScreen(main, R.id.host_edit_text, "10.0.0.7");
        typeOnScreen(main, R.id.ssh_username_edit_text, "root");
        typeOnScreen(main, R.id.ssh_password_edit_text, "pa55");
        pick(main, R.id.attach_key_button, SelectKeyFragment.class, "laptop");
        assertEquals("laptop", keyRow(main).getText().toString());
        // two environment variables (a premium feature), each added in the variable editor: both listed
        for (String[] variable : new String[][]{{"LANG", "C"}, {"EDITOR", "vi"}}) {
            tapOnScreen(shown(main).requireView().findViewById(R.id.add_new_env_variable));
            typeOnScreen(main, R.id.variable_name, variable[0]);
            typeOnScreen(main, R.id.variable_value, variable[1]);
            shadowOf(main).clickMenuItem(R.id.save);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView variables = shown(main).requireView().findViewById(R.id.variables_list);
        assertEquals(2, variables.getChildCount());
        assertEquals("EDITOR = vi", ((TextView) onScreen(variables.getChildAt(0).findViewById(R.id.text1))).getText().toString());
        assertEquals("LANG = C", ((TextView) onScreen(variables.getChildAt(1).findViewById(R.id.text1))).getText().toString());
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "10.0.0.7");
        Identity first = savedIdentity(waitForHosts(1).get(0));
        assertEquals("root", first.getUsername());
        assertEquals("pa55", first.getPassword());
        assertEquals(keyId, first.getSshKey().getIdInDatabase());
        // opened again, the key row names the key
        HostGroupsBaseFragmentTest.selectAndTap(main, "10.0.0.7", R.id.edit);
        assertEquals("laptop", keyRow(main).getText().toString());
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "10.0.0.7");

        // a group's key: a new host of the group shows it as the hint of its key row
        MainWindowHost.tapFloatingMenuButton(main, "New group");
        typeOnScreen(main, R.id.title_edit_text, "Keyed");
        pick(main, R.id.attach_key_button, SelectKeyFragment.class, "laptop");
        HostGroupsBaseFragmentTest.row(HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "Keyed"), "Keyed").performClick();
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        assertEquals("laptop", keyRow(main).getHint().toString());
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // a saved identity of the keychain (the identity row)
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        typeOnScreen(main, R.id.host_edit_text, "10.0.0.8");
        pick(main, R.id.attach_identity_button, SelectIdentityFragment.class, "Deploy");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "10.0.0.8");
        Identity second = savedIdentity(waitForHosts(2).get(1));
        assertEquals(identityId, second.getId());
        assertEquals("deploy", second.getUsername());
        assertEquals(keyId, second.getSshKey().getIdInDatabase());
    }

    @Test
    public void newLocalTerminalFromTheFloatingMenuIsSavedUnderTheDefaultLabelWhenTheLabelIsEmpty() throws InterruptedException {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.tapFloatingMenuButton(main, "New local terminal");

        // a custom shell whose path is emptied again is refused: the editor stays
        typeOnScreen(main, R.id.path_local_edit_text, "/bin/bash");
        type(main, R.id.path_local_edit_text, "");
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof CreateLocalFragment);

        type(main, R.id.path_local_edit_text, "/bin/bash");
        String label = main.getString(R.string.local_alias_hint);
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, label);
        HostDBModel saved = waitForHosts(1).get(0);
        assertEquals(label, saved.getTitle());
        assertEquals("/bin/bash", ServiceLocator.getInstance().getHostsRepository().getHost(saved.getIdInDatabase())
                .getLocalProperties().getLocalPath());

        // edited in the selection mode and saved again under a label of its own
        HostGroupsBaseFragmentTest.selectAndTap(main, label, R.id.edit);
        assertTrue(shown(main) instanceof EditLocalFragment);
        type(main, R.id.alias_edit_text, "bash");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "bash");
        assertEquals("bash", waitForHosts(1).get(0).getTitle());
    }
    /** The new host editor filled for the tests' SSH server: its address and port, the user and password. */
    public static void newSshHost(SshNavigationDrawerActivity main, String alias, LocalSshServer server) {
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        typeOnScreen(main, R.id.host_edit_text, "127.0.0.1");
        typeOnScreen(main, R.id.host_alias_edit_text, alias);
        typeOnScreen(main, R.id.ssh_port_edit_text, String.valueOf(server.getPort()));
        typeOnScreen(main, R.id.ssh_username_edit_text, LocalSshServer.USER);
        typeOnScreen(main, R.id.ssh_password_edit_text, LocalSshServer.PASSWORD);
    }

    private static String shownText(SshNavigationDrawerActivity main, int id) {
        return ((TextView) shown(main).requireView().findViewById(id)).getText().toString();
    }

    private static void tapShown(SshNavigationDrawerActivity main, int id) {
        View view = shown(main).requireView().findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HostDBModel saved(String title) {
        for (HostDBModel host : ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted()) {
            if (title.equals(host.getTitle())) {
                return host;
            }
        }
        throw new AssertionError(title + " is not saved");
    }

    /** The hosts of the chain stored for the saved host's SSH settings. */
    private static List<String> storedChain(String title) {
        ChainingHost chain = ServiceLocator.getInstance().getChainHostsDb()
                .getChainHostAppModelByConfigId(saved(title).getSshConfigId());
        List<String> hosts = new ArrayList<>();
        for (Host host : chain == null ? new ArrayList<Host>() : chain.getHostList()) {
            hosts.add(host.getAlias());
        }
        return hosts;
    }

    /** The saved host connected as its launcher shortcut connects it (the main window's CONNECT_HOST). */
    private static void connect(ActivityController<SshNavigationDrawerActivity> window, String title) {
        MainWindowHost.send(window, new Intent("android.intent.action.CONNECT_HOST")
                .putExtra("shortcut_connection_id", saved(title).getIdInDatabase()));
    }

    /** In the chain picker the editor's chain row opens: each host tapped in its host list, then Done. */
    private static void pickChain(SshNavigationDrawerActivity main, String... hosts) throws InterruptedException {
        tapOnScreen(shown(main).requireView().findViewById(R.id.ssh_chaining_hosts_button));
        assertTrue(shown(main) instanceof ChainingHostDialog);
        for (String host : hosts) {
            tapOnScreen(shown(main).requireView().findViewById(R.id.chain_picker_container));
            MainWindowHost.tap(shown(main).requireView().findViewById(R.id.recycler_view), host);
            assertTrue(shown(main) instanceof ChainingHostDialog);
        }
        tapShown(main, R.id.chain_done_button);
    }

    @Test
    public void aChainPickedInTheEditorIsStoredShownOnEditChangedClearedAndConnectsThroughItsJumpHosts() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        try (LocalSshServer bastion = new LocalSshServer(folder.newFolder("bastion").toPath());
             LocalSshServer relay = new LocalSshServer(folder.newFolder("relay").toPath());
             LocalSshServer target = new LocalSshServer(folder.newFolder("target").toPath())) {
            saveSshHost(bastion, "bastion");
            saveSshHost(relay, "relay");
            ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
            SshNavigationDrawerActivity main = window.get();

            // a chain of one jump host, picked for a new host
            newSshHost(main, "target", target);
            pickChain(main, "bastion");
            assertEquals("bastion", shownText(main, R.id.ssh_chaining_hosts_text_view));
            HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "target");
            assertEquals(List.of("bastion"), storedChain("target"));

            // edited: the chain shows; the host itself is refused, a second jump host is added
            HostGroupsBaseFragmentTest.selectAndTap(main, "target", R.id.edit);
            assertEquals("bastion", shownText(main, R.id.ssh_chaining_hosts_text_view));
            pickChain(main, "target", "relay");
            assertEquals("bastion, relay", shownText(main, R.id.ssh_chaining_hosts_text_view));
            HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "target");
            waitFor("the chain of two", () -> storedChain("target").equals(List.of("bastion", "relay")));

            // the host connects through both jump hosts: each one's key is asked for, then the target's
            connect(window, "target");
            for (int i = 0; i < 3; i++) {
                acceptHostKey(RuntimeEnvironment.getApplication());
            }
            openDialog(RuntimeEnvironment.getApplication(), "action_success");
            TerminalSession session = connectedTerminalSession();
            session.sendText("echo through-$((40+2))\n");
            waitFor("the shell's answer", () -> session.getEmulator().getScreen().toString().contains("through-42"));
            List<String> known = Arrays.asList(ServiceLocator.getInstance().getKnownHostEntries());
            for (LocalSshServer server : List.of(bastion, relay, target)) {
                assertTrue(known.toString(), known.contains("[127.0.0.1]:" + server.getPort() + " " + server.hostKey()));
            }
            SessionManager.getInstance().disconnectAllSessions();

            // cleared: none stored
            MainWindowHost.openSection(main, R.id.hosts_nav_item);
            HostGroupsBaseFragmentTest.selectAndTap(main, "target", R.id.edit);
            tapShown(main, R.id.ssh_chaining_hosts_button);
            tapShown(main, R.id.chain_clear_button);
            tapShown(main, R.id.chain_done_button);
            assertEquals("", shownText(main, R.id.ssh_chaining_hosts_text_view));
            HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "target");
            waitFor("no chain", () -> storedChain("target").isEmpty());
        }
    }

    /** An HTTP CONNECT proxy on 127.0.0.1: keeps each request line and relays its tunnel. */
    private static final class ConnectProxy implements AutoCloseable {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final List<String> requests = new CopyOnWriteArrayList<>();

        ConnectProxy() throws IOException {
            daemon(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        daemon(() -> tunnel(client));
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
        }

        private static void daemon(Runnable work) {
            Thread thread = new Thread(work);
            thread.setDaemon(true);
            thread.start();
        }

        private static String line(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                line.append((char) c);
            }
            return line.toString().trim();
        }

        private void tunnel(Socket client) {
            try (Socket from = client) {
                InputStream in = from.getInputStream();
                String request = line(in);
                requests.add(request);
                while (!line(in).isEmpty()) {
                    // the request's headers
                }
                String[] target = request.split(" ")[1].split(":");
                try (Socket to = new Socket(target[0], Integer.parseInt(target[1]))) {
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    daemon(() -> {
                        try {
                            in.transferTo(to.getOutputStream());
                        } catch (IOException closed) {
                            // the tunnel ends
                        }
                    });
                    to.getInputStream().transferTo(from.getOutputStream());
                }
            } catch (IOException closed) {
                // the tunnel ends
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** The editor's proxy row opens the proxy editor: HTTP, the address and port typed, then saved. */
    private static void setProxy(SshNavigationDrawerActivity main, String host, int port) {
        tapOnScreen(shown(main).requireView().findViewById(R.id.ssh_attach_proxy_button));
        assertTrue(shown(main) instanceof ProxyEditFragment);
        typeOnScreen(main, R.id.editForHostOfProxy, host);
        type(main, R.id.editForPortOfProxy, String.valueOf(port));
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProxySetInTheEditorIsSavedShownOnEditAndTheHostConnectsThroughIt() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath());
             ConnectProxy proxy = new ConnectProxy()) {
            int port = proxy.socket.getLocalPort();
            saveSshHost(server, "later");
            ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
            SshNavigationDrawerActivity main = window.get();

            // a new host's proxy: one without an address is refused
            newSshHost(main, "proxied", server);
            setProxy(main, "", port);
            assertTrue(shown(main) instanceof ProxyEditFragment);
            assertEquals("Required field", ((EditText) shown(main).requireView().findViewById(R.id.editForHostOfProxy))
                    .getError().toString());
            typeOnScreen(main, R.id.editForHostOfProxy, "127.0.0.1");
            shadowOf(main).clickMenuItem(R.id.save);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("127.0.0.1:" + port, shownText(main, R.id.ssh_proxy_text_view));
            HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "proxied");
            HostGroupsBaseFragmentTest.selectAndTap(main, "proxied", R.id.edit);
            assertEquals("127.0.0.1:" + port, shownText(main, R.id.ssh_proxy_text_view));
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();

            // a saved host given a proxy
            HostGroupsBaseFragmentTest.selectAndTap(main, "later", R.id.edit);
            setProxy(main, "127.0.0.1", port);
            HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "later");
            waitFor("the saved proxy", () -> ServiceLocator.getInstance().getHostsRepository()
                    .getHost(saved("later").getIdInDatabase()).getSshProperties().getProxy() != null);
            Proxy stored = ServiceLocator.getInstance().getHostsRepository()
                    .getHost(saved("proxied").getIdInDatabase()).getSshProperties().getProxy();
            assertEquals("127.0.0.1", stored.getHost());
            assertEquals(port, stored.getPort());

            // it connects through the proxy
            connect(window, "later");
            acceptHostKey(RuntimeEnvironment.getApplication());
            openDialog(RuntimeEnvironment.getApplication(), "action_success");
            TerminalSession session = connectedTerminalSession();
            session.sendText("echo proxied-$((40+2))\n");
            waitFor("the shell's answer", () -> session.getEmulator().getScreen().toString().contains("proxied-42"));
            assertEquals(List.of("CONNECT 127.0.0.1:" + server.getPort() + " HTTP/1.1"), proxy.requests);
        }
    }

    /** How many rows of the session's screen show the text alone. */
    private static long rowsShowing(TerminalSession session, String text) {
        return Arrays.stream(session.getEmulator().getScreen().toString().replace("\u0000", "").split("\r?\n"))
                .filter(row -> row.trim().equals(text)).count();
    }

    @Test
    public void eachHostsStartupSnippetPickedInTheEditorRunsOnceAtConnect() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        ServiceLocator.getInstance().getSnippetApi().postItem(new SnippetDBModel("alpha start", "echo alpha-$((40+2))"));
        ServiceLocator.getInstance().getSnippetApi().postItem(new SnippetDBModel("beta start", "echo beta-$((50+2))"));
        try (LocalSshServer first = new LocalSshServer(folder.newFolder("first").toPath());
             LocalSshServer second = new LocalSshServer(folder.newFolder("second").toPath())) {
            ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
            SshNavigationDrawerActivity main = window.get();
            for (String host : List.of("alpha", "beta")) {
                newSshHost(main, host, host.equals("alpha") ? first : second);
                tapOnScreen(shown(main).requireView().findViewById(R.id.ssh_attach_snippet_button));
                MainWindowHost.tap(shown(main).requireView().findViewById(R.id.recycler_view), host + " start");
                assertEquals(host + " start", shownText(main, R.id.ssh_snippet_text_view));
                // the picker's floating menu went with it: a touch reaches the boxes under where it lay
                for (int box : new int[]{R.id.checkbox_use_mosh, R.id.checkbox_use_agent_forwarding}) {
                    CompoundButton checkBox = shown(main).requireView().findViewById(box);
                    tapOnScreen(checkBox);
                    assertTrue(checkBox.isChecked());
                    tapOnScreen(checkBox);
                    assertFalse(checkBox.isChecked());
                }
                HostGroupsBaseFragmentTest.saveAndWaitForRow(main, host);
            }

            // each host runs its own snippet once at connect: the next command typed runs on its own
            for (String[] host : new String[][]{{"alpha", "alpha-42"}, {"beta", "beta-52"}}) {
                connect(window, host[0]);
                acceptHostKey(RuntimeEnvironment.getApplication());
                openDialog(RuntimeEnvironment.getApplication(), "action_success");
                TerminalSession session = connectedTerminalSession();
                waitFor(host[1], () -> rowsShowing(session, host[1]) == 1);
                session.sendText("echo next-$((1+1))\n");
                waitFor("the next command's output", () -> rowsShowing(session, "next-2") == 1);
                assertEquals(1, rowsShowing(session, host[1]));
                assertEquals(0, rowsShowing(session, "alpha-42".equals(host[1]) ? "beta-52" : "alpha-42"));
                SessionManager.getInstance().disconnectAllSessions();
                waitFor("the session's end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
            }
        }
    }

    /** In the tag chooser the editor's tag button opens: the tags created and ticked there, then back. */
    private static void pickTags(SshNavigationDrawerActivity main, List<String> create, String... tick) throws InterruptedException {
        tapOnScreen(shown(main).requireView().findViewById(R.id.tag_chooser_image_button));
        assertTrue(shown(main) instanceof TagSelectionFragment);
        for (String title : create) {
            // the chooser's + opens a new tag, not what another screen left over it
            tapOnScreen(shown(main).requireView().findViewById(R.id.tags_fab));
            assertTrue(shown(main) instanceof TagSelectionFragment);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(title);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // a blank name is refused: the dialog stays, its field tells why
            if (title.trim().isEmpty()) {
                assertTrue(dialog.isShowing());
                assertEquals(main.getString(R.string.error_empty_tag_name),
                        ((EditText) dialog.findViewById(R.id.editTextDialog)).getError().toString());
                dialog.dismiss();
            }
        }
        for (String title : tick) {
            MainWindowHost.tap(shown(main).requireView().findViewById(R.id.tags_recycler_view), title);
        }
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> savedTags(String title) {
        List<String> tags = new ArrayList<>();
        for (TagDBModel tag : TagsEditorLayout.getTagsForConnection(
                ServiceLocator.getInstance().getHostsRepository().getHost(saved(title).getIdInDatabase()))) {
            tags.add(tag.getTitle());
        }
        return tags;
    }

    @Test
    public void tagsPickedInTheChooserOrTypedShowInTheFieldAreSavedAndShowTickedOnEdit() throws Exception {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        typeOnScreen(main, R.id.host_edit_text, "10.0.0.5");
        typeOnScreen(main, R.id.host_alias_edit_text, "web host");
        // the identity picker opened and left: its new identity button goes with it
        tapOnScreen(shown(main).requireView().findViewById(R.id.attach_identity_button));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        pickTags(main, List.of(" ", "web", "prod"), "web", "prod");
        assertEquals("web, prod, ", shownText(main, R.id.tags_chips_multi_auto_complete));
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "web host");

        // another host: one picked, one typed
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        type(main, R.id.host_edit_text, "10.0.0.6");
        type(main, R.id.host_alias_edit_text, "db host");
        pickTags(main, List.of(), "prod");
        assertEquals("prod, ", shownText(main, R.id.tags_chips_multi_auto_complete));
        typeOnScreen(main, R.id.tags_chips_multi_auto_complete, "prod, db,");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "db host");
        // a third host: a known tag typed (twice) is linked, not made again
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        type(main, R.id.host_edit_text, "10.0.0.7");
        type(main, R.id.host_alias_edit_text, "cache host");
        type(main, R.id.tags_chips_multi_auto_complete, "db, cache, db,");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "cache host");
        waitFor("the tags saved", () -> savedTags("web host").equals(List.of("prod", "web"))
                && savedTags("db host").equals(List.of("db", "prod")) && savedTags("cache host").equals(List.of("cache", "db")));
        List<String> stored = new ArrayList<>();
        ServiceLocator.getInstance().getTagDb().getItemListWhichNotDeleted().forEach(tag -> stored.add(tag.getTitle()));
        assertEquals(List.of("web", "prod", "db", "cache"), stored);

        // edited again: the field shows them, and the chooser lists them ticked
        HostGroupsBaseFragmentTest.selectAndTap(main, "db host", R.id.edit);
        assertEquals("db, prod, ", shownText(main, R.id.tags_chips_multi_auto_complete));
        tapOnScreen(shown(main).requireView().findViewById(R.id.tag_chooser_image_button));
        RecyclerView chooser = shown(main).requireView().findViewById(R.id.tags_recycler_view);
        chooser.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chooser.layout(0, 0, 1080, 1920);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < chooser.getChildCount(); i++) {
            if (chooser.getChildAt(i).findViewById(R.id.selection_icon).getVisibility() == View.VISIBLE) {
                ticked.add(((TextView) chooser.getChildAt(i).findViewById(R.id.tag_title)).getText().toString());
            }
        }
        assertEquals(List.of("prod", "db"), ticked);
    }
}
