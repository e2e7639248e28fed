/*
 * Builds, saves and runs a knock sequence through the main window's snippets screen under
 * Robolectric, with two loopback listeners acting as the host's ports. Each listener's background
 * thread records the port of every connection it accepts in one shared list, and that list is
 * compared with the sequence's order at the end. The row helper lays out the knock list before
 * each lookup. The setValue helper types a knock's value through the dialog its field opens.
 * Closing the sockets in the finally block ends the listener threads.
 */
package com.server.auditor.ssh.client.knocking;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.onScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A knock sequence typed into the snippet list's new-sequence editor (PortKnockingEditFragment) is saved and listed,
 * and run from the list on a saved host (PortKnockingPickerFragment, PortKnockingTargetFragment, PortKnockingRunFragment,
 * PortKnocker): the host's TCP ports are knocked on in the sequence's order; a knock left without its port is not saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PortKnockingRunTest {

    @Rule
    public final SignedInAccount account = new SignedInAccount();

    // Spinners report a selection as Android's do, once laid out (not while the knock list binds its rows).
    @BeforeClass
    public static void androidSpinners() {
        // Set once before any test in the class runs and cleared after all of them, so the
        // property does not carry over to later test classes in the same JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void sequenceSavedInTheEditorIsListedAndKnocksTheHostsPortsInOrder() throws Exception {
        List<ServerSocket> ports = new ArrayList<>();
        // Synchronized because the listener threads add to it while the test thread reads it in
        // waitFor and the final assertion.
        List<Integer> knocked = Collections.synchronizedList(new ArrayList<>());
        try {
            for (int i = 0; i < 2; i++) {
                ServerSocket port = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
                ports.add(port);
                Thread listening = new Thread(() -> {
                    try {
                        while (true) {
                            // Each accepted connection is closed at once; only the fact that it
                            // arrived, recorded as its port, matters.
                            try (Socket ignored = port.accept()) {
                                knocked.add(port.getLocalPort());
                            }
                        }
                    } catch (IOException closed) {
                        // the test is over
                    }
                });
                // Daemon, so a thread still blocked in accept cannot keep the JVM alive.
                listening.setDaemon(true);
                listening.start();
            }
            // The order is the reverse of creation order, so the final assertion checks the
            // sequence's order rather than the order in which the listeners were opened.
            int first = ports.get(1).getLocalPort();
            int second = ports.get(0).getLocalPort();
            // the snippets section is there for a signed-in account whose vault syncs (a paid plan)
            account.signInWithKeysAndSync("Premium", null);
            // The host's address is the loopback address the listeners are bound to, so its knocks
            // reach them.
            Host host = new Host("127.0.0.1", "knocked host", new SshProperties());
            host.setType(ConnectionType.ssh);
            ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper()).addHost(host, null, new ArrayList<>());

            SshNavigationDrawerActivity main = MainWindowHost.open();
            MainWindowHost.openSection(main, R.id.snippets_nav_item);
            FloatingActionMenu newItems = main.findViewById(R.id.floating_action_menu);
            // Every child of the menu is checked, and only the button labelled "New port knocking"
            // is clicked.
            for (int i = 0; i < newItems.getChildCount(); i++) {
                View button = newItems.getChildAt(i);
                if (button instanceof FloatingActionButton && "New port knocking".equals(((FloatingActionButton) button).getLabelText())) {
                    button.performClick();
                }
            }
            // Runs the pending fragment transaction so the editor is in content_frame when it is
            // looked up next.
            shadowOf(Looper.getMainLooper()).idle();

            Fragment editor = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            ((EditText) editor.requireView().findViewById(R.id.editForTitleOfSnippet)).setText("open ssh");
            RecyclerView knocks = editor.requireView().findViewById(R.id.portKnockingRuleRecycler);
            // saved with its first knock's port left out: the knock is marked required, nothing is saved
            shadowOf(main).clickMenuItem(R.id.save);
            // Position 1 is the first knock because position 0 is the header.
            assertEquals(main.getString(R.string.required_field), ((EditText) row(knocks, 1).findViewById(R.id.portValue)).getError().toString());
            assertTrue(ServiceLocator.getInstance().getPortKnockingDb().getItemListWhichNotDeleted().isEmpty());

            // the knocks: the first port, a pause that lets its listener see it before the next, the second port
            setValue(row(knocks, 1), first);
            // The add button is on the row just past the last knock, so each add puts the new
            // knock at that position and moves the button down one row (2, then 3).
            row(knocks, 2).findViewById(R.id.add_line_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) row(knocks, 2).findViewById(R.id.typeSpinner)).setSelection(2);
            // Called only to measure and lay out the list, so the real spinner selection is
            // reported before the looper idles.
            row(knocks, 2);
            shadowOf(Looper.getMainLooper()).idle();
            setValue(row(knocks, 2), 300);
            row(knocks, 3).findViewById(R.id.add_line_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            setValue(row(knocks, 3), second);
            shadowOf(main).clickMenuItem(R.id.save);
            // Advancing the clock by one second lets delayed work started by the save run before
            // content_frame is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            Fragment snippets = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            tap(snippets.requireView().findViewById(R.id.recycler_view), "open ssh");
            Fragment picker = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            tap(picker.requireView().findViewById(R.id.recycler_view), "knocked host");
            TextView run = main.findViewById(R.id.run_port_knocking);
            assertEquals("Run open ssh on 1 target", run.getText().toString());
            run.performClick();

            // The status view exists only once the run summary is shown, hence the null check.
            waitFor("the run to complete", () -> {
                TextView status = main.findViewById(R.id.snippet_summary_status);
                return status != null && status.getText().toString().equals("1 of 1 completed");
            });
            // Waited for separately because the listener threads record a knock on their own
            // schedule, after the run may already report completion.
            waitFor("the last knock", () -> knocked.size() == 2);
            assertEquals(Arrays.asList(first, second), knocked);
            // the host's row offers Connect beside its state
            assertEquals("CONNECT", onScreen((TextView) shown(main).requireView().findViewById(R.id.additional_clickable_info)).getText().toString());
        } finally {
            // Runs even when an assertion fails; closing makes the blocked accept throw, which
            // ends each listener loop.
            for (ServerSocket port : ports) {
                port.close();
            }
        }
    }

    // The editor's knock list as it shows, and its row at the position (0 is its header).
    private static View row(RecyclerView knocks, int position) {
        // At xxhdpi the configured 360dp by 640dp screen is 1080 by 1920 pixels (360 × 3 and 640 ×
        // 3), so the list is measured at full screen size.
        knocks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        knocks.layout(0, 0, 1080, 1920);
        // getChildAt counts only laid-out children, which matches the row position while every row
        // fits within the 1920-pixel height.
        return knocks.getChildAt(position);
    }

    // A knock's value typed into the dialog its field opens.
    private static void setValue(View row, int value) {
        row.findViewById(R.id.portValue).performClick();
        // The most recent dialog is taken to be the one the click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text1)).setText(String.valueOf(value));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the confirmed value is applied to the row before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
