package com.server.auditor.ssh.client.portforwarding;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.onScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tapOnScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.texts;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A local and a remote rule saved from the port forwarding screen's floating button (RuleEditFragment; one left
 * without its port is refused; the type picked from the editor's type menu), each started by a tap on its row over
 * the tests' SSH server (its presenter, SessionManager, PortForwardingSessionHelper): a connection to the local port,
 * or to the remote rule's port on the server, reaches the target, the row shows the rule active, and its close button
 * stops it. A long press selects a rule: the selection edits or deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PortForwardingRuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rulesSavedFromTheFloatingButtonStartFromTheirRowsStopAndAreEditedOrDeletedInTheSelection() throws Exception {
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

            saveSshHost(server);
            int toTarget = freePort();
            int onServer = freePort();
            bindSessionStorage(app);
            unlocked();
            SshNavigationDrawerActivity main = MainWindowHost.start(new Intent("VIEW_PORT_FORWARDING")).get();

            // a rule without its local port is refused: the editor stays, the field says it is required
            newRule(main, "", target.getLocalPort(), "to target");
            save(main);
            EditText localPort = shown(main).requireView().findViewById(R.id.editForLPort);
            assertTrue(String.valueOf(shown(main)), shown(main) instanceof RuleEditFragment);
            assertEquals(main.getString(R.string.required_field), String.valueOf(localPort.getError()));
            localPort.setText(String.valueOf(toTarget));
            save(main);
            newRule(main, String.valueOf(onServer), target.getLocalPort(), "via the server");
            pickType(main, "Remote rule");
            assertEquals("Remote Rule", ((TextView) shown(main).requireView().findViewById(R.id.rule_type_value)).getText().toString());
            save(main);
            RecyclerView rules = shown(main).requireView().findViewById(R.id.recycler_view);
            waitFor("both rules listed", () -> texts(laidOut(rules)).contains("to target") && texts(rules).contains("via the server"));

            // a tap on a rule starts it: its local port reaches the target through the server, and the row shows it active
            tap(rules, "to target");
            acceptHostKey(app);
            waitFor("the rule shown active", () -> texts(laidOut(rules)).contains(main.getString(R.string.active_pf_rules) + "|to target|"));
            waitFor("the local port to open", () -> !closed(toTarget));
            assertEquals("target reached", firstLine(toTarget));

            // its close button stops it
            rowOf(rules, "to target").findViewById(R.id.button_close).performClick();
            waitFor("the local port to close", () -> closed(toTarget));
            waitFor("no rule shown active", () -> !texts(laidOut(rules)).contains(main.getString(R.string.active_pf_rules)));

            // the remote rule's port on the server reaches the target through the app
            tap(rules, "via the server");
            waitFor("the remote rule shown active", () -> texts(laidOut(rules)).contains(main.getString(R.string.active_pf_rules) + "|via the server|"));
            waitFor("its port on the server to open", () -> !closed(onServer));
            assertEquals("target reached", firstLine(onServer));

            // a long press selects a rule; the selection's Edit opens it
            select(main, rules, "to target", R.id.edit);
            assertTrue(String.valueOf(shown(main)), shown(main) instanceof RuleEditFragment);
            assertEquals("to target", ((EditText) shown(main).requireView().findViewById(R.id.editForLabel)).getText().toString());
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();

            // the selection's Delete removes the started rule, which stops
            RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
            select(main, list, "via the server", R.id.delete);
            waitFor("the deleted rule's port to close", () -> closed(onServer));
            waitFor("the deleted rule gone from the list", () -> !texts(laidOut(list)).contains("via the server"));
            assertTrue(texts(list).contains("to target"));
            assertEquals(1, ServiceLocator.getInstance().getPfRulesDb().getItemListWhichNotDeleted().size());
        }
    }

    // The floating button's new rule filled in (its type's help link and the bound address's help icon on the screen): the saved host picked from its row, the local port, the target's address and port, the label.
    private static void newRule(SshNavigationDrawerActivity main, String localPort, int targetPort, String label) throws Exception {
        FloatingActionButton fab = main.findViewById(R.id.floating_action_button);
        assertFalse(fab.isHidden());
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        onScreen(shown(main).requireView().findViewById(R.id.pf_rule_type_about));
        onScreen(shown(main).requireView().findViewById(R.id.advanced_text_view));
        tapOnScreen(shown(main).requireView().findViewById(R.id.host_picker_root));
        tap(shown(main).requireView().findViewById(R.id.recycler_view), "test server");
        type(main, R.id.editForLPort, localPort);
        type(main, R.id.editForHost, "127.0.0.1");
        type(main, R.id.editForRPort, String.valueOf(targetPort));
        type(main, R.id.editForLabel, label);
    }

    // A tap on the editor's rule type, then on the item of the menu it opens.
    private static void pickType(SshNavigationDrawerActivity main, String type) {
        tapOnScreen(shown(main).requireView().findViewById(R.id.rule_type_layout));
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView menu = laidOut((ListView) (content instanceof ListView ? content : content.getChildAt(0)));
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).startsWith(type + "|")) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(SshNavigationDrawerActivity main) {
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A long press on the rule's row, then the selection's menu item (shown).
    private static void select(SshNavigationDrawerActivity main, RecyclerView rules, String label, int itemId) {
        rowOf(rules, label).findViewById(R.id.clickable_layout).performLongClick();
        ActionMode mode = ((PortForwardingFragment) shown(main)).actionModeHelper.getActionMode();
        assertTrue(mode.getMenu().findItem(itemId).isVisible());
        mode.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View rowOf(RecyclerView list, String label) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(label + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    private static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return free.getLocalPort();
        }
    }

    private static String firstLine(int port) throws IOException {
        try (Socket through = new Socket("127.0.0.1", port)) {
            return new BufferedReader(new InputStreamReader(through.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    private static boolean closed(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return false;
        } catch (IOException refused) {
            return true;
        }
    }
}
