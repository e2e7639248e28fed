/*
 * Drives snippet runs end to end against local SSH servers. The main test saves two hosts and a
 * snippet. It picks hosts in the snippet list's picker, once by hand and once by tapping the
 * restore bar, and checks each run's sessions for the shell's output. Two more tests start the run
 * screen straight from an intent. One waits for a non-zero exit code in a host's row footer. The
 * other closes a running host's row and waits for its session to end. After each test, every
 * session is disconnected so no connection carries over into the next test.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.answerDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectThroughDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.termius.libtermius.LocalSshServer;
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

import java.util.ArrayList;
import java.util.Collections;

import app.terminal.core.session.TerminalSession;

/**
 * A snippet tapped in the main window's snippet list (SnippetListFragment) runs on the saved hosts picked in its host
 * list (SnippetExecutorPagerFragment, SnippetHostsFragment and its run button), in SnippetProcessingActivity's run
 * (SnippetExecutionFragment, TerminalConnectionManager's snippet sessions): each host's session shows the output.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetRunOnHostsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @After
    public void disconnect() {
        // Sessions live in the shared session manager, so any left open would still be counted by
        // the next test's session checks.
        SessionManager.getInstance().disconnectAllSessions();
    }

    @Test
    public void snippetTappedInTheListRunsOnHostsPickedByHandOrRestoredAndEachShowsItsOutput() throws Exception {
        // the snippets section is there for a signed-in account whose vault syncs (a paid plan)
        account.signInWithKeysAndSync("Premium", null);
        // Each server serves from its own temporary folder, and try-with-resources closes both
        // when the test ends or fails.
        try (LocalSshServer first = new LocalSshServer(folder.newFolder("first").toPath());
             LocalSshServer second = new LocalSshServer(folder.newFolder("second").toPath())) {
            saveSshHost(first, "alpha");
            saveSshHost(second, "beta");
            // The command computes its number in the shell, so "answer-42" appears only in real
            // output and never in the echoed command text.
            ServiceLocator.getInstance().getSnippetApi().postItem(new SnippetDBModel("Answer", "echo answer-$((40+2))"));
            ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
            SshNavigationDrawerActivity main = window.get();
            Fragment snippets = MainWindowHost.openSection(main, R.id.snippets_nav_item);

            // a first pick: the user leaves on the sessions tab and comes back, taps one host, then the run button under the list
            RecyclerView hosts = openPicker(main, snippets);
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
            // The tab switch is let run on the main looper before the window goes through pause,
            // stop, restart and resume, so the picker is checked after a full leave-and-return
            // cycle.
            shadowOf(Looper.getMainLooper()).idle();
            window.pause().stop().restart().resume();
            tap(hosts, "alpha");
            // The run button's label counts the picked hosts, with "target" singular for one host.
            SnippetProcessingActivity running = run(main, "Run Answer on 1 target");
            // Alpha's first connection goes through the connection dialog.
            connectThroughDialog();
            eachShowsTheOutput(running, "alpha");

            // later: the bar offers the last pick, and two hosts are tapped instead
            hosts = openPicker(main, snippets);
            // The restore bar remembers the last run's pick, one host here, even though this
            // picker opened with nothing selected.
            assertEquals("Restore previous selection (1 host)", shownButton(main, R.id.restore_previous_selection));
            tap(hosts, "alpha");
            tap(hosts, "beta");
            running = run(main, "Run Answer on 2 targets");
            openDialog(RuntimeEnvironment.getApplication(), "action_prompt_yes_no"); // beta's key, new
            answerDialog();
            eachShowsTheOutput(running, "alpha", "beta");

            // a host tapped twice is unpicked, and the bar offers the last pick again, which Run runs on
            hosts = openPicker(main, snippets);
            tap(hosts, "alpha");
            tap(hosts, "alpha");
            // A tap on alpha followed by a second tap leaves no host picked, yet the bar still
            // offers the previous run's two hosts.
            assertEquals("Restore previous selection (2 hosts)", shownButton(main, R.id.restore_previous_selection));
            main.findViewById(R.id.restore_previous_selection).performClick();
            // No host key prompt is expected here, because both keys were accepted in the earlier
            // runs.
            eachShowsTheOutput(run(main, "Run Answer on 2 targets"), "alpha", "beta");
        }
    }

    // The snippet tapped in the list: the host list of its picker (SnippetExecutorPagerFragment's first page).
    private static RecyclerView openPicker(SshNavigationDrawerActivity main, Fragment snippets) throws InterruptedException {
        // Tapping the snippet's row opens the picker; its host list is then looked up among the
        // shown fragment's child pages.
        tap(snippets.requireView().findViewById(R.id.recycler_view), "Answer");
        for (Fragment page : MainWindowHost.shown(main).getChildFragmentManager().getFragments()) {
            if (page instanceof SnippetHostsFragment) {
                return page.requireView().findViewById(R.id.recycler_view);
            }
        }
        // Returns null when no page is a SnippetHostsFragment.
        return null;
    }

    private static String shownButton(SshNavigationDrawerActivity main, int id) {
        TextView button = main.findViewById(id);
        // The button must be visible, not merely present in the layout, before its label is read.
        assertTrue(button.isShown());
        return button.getText().toString();
    }

    // The run button shown, tapped: the run's screen the app starts.
    private static SnippetProcessingActivity run(SshNavigationDrawerActivity main, String label) throws InterruptedException {
        assertEquals(label, shownButton(main, R.id.run_snippet));
        main.findViewById(R.id.run_snippet).performClick();
        // The click only records an intent; the activity is built from that started intent and set
        // up so its lifecycle runs.
        return Robolectric.buildActivity(SnippetProcessingActivity.class,
                startedActivity(RuntimeEnvironment.getApplication(), SnippetProcessingActivity.class)).setup().get();
    }

    // Each host's session, listed by its name in the run's screen, opens on the terminal screen, which shows the output.
    private static void eachShowsTheOutput(SnippetProcessingActivity running, String... hosts) throws InterruptedException {
        RecyclerView sessions = running.findViewById(R.id.recycler_view);
        for (String host : hosts) {
            tap(sessions, host);
            // The terminal screen's intent carries the session id; -1 is what is read when that
            // extra is missing.
            int shown = startedActivity(RuntimeEnvironment.getApplication(), TerminalActivity.class).getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1);
            TerminalSession session = SessionManager.getInstance().getTerminalSession(shown);
            assertEquals(host, SessionManager.getInstance().getActiveConnection(shown).getAlias());
            // The echoed command is removed first, so only the shell's expanded "answer-42" can
            // satisfy the wait.
            waitFor(host + "'s output", () -> session.getEmulator().getScreen().toString()
                    .replace("echo answer-$((40+2))", "").contains("answer-42"));
        }
    }

    @Test
    public void aSnippetEndingInExitShowsItsExitCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account.signInWithKeysAndSync("Premium", null);
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            // The saved host's id, narrowed to int, is the one target passed to the run's intent.
            ArrayList<Integer> hosts = new ArrayList<>(Collections.singletonList((int) saveSshHost(server)));
            // Session storage is bound before the run screen starts, so its sessions have
            // somewhere to register.
            bindSessionStorage(app);
            SnippetProcessingActivity run = Robolectric.buildActivity(SnippetProcessingActivity.class, SnippetProcessingActivity
                    .createIntent(app, new SnippetItem("Fail", "echo failing; exit 3", 0, true), true, hosts, null)).setup().get();
            connectThroughDialog();
            RecyclerView rows = run.findViewById(R.id.recycler_view);
            // The row may not exist yet, so the condition is checked again until the host's footer
            // reads "Exit code 3", matching the snippet's "exit 3".
            waitFor("the host's exit code", () -> row(rows, "test server") != null && "Exit code 3".contentEquals(
                    ((TextView) row(rows, "test server").findViewById(R.id.footer_text)).getText()));
        }
    }

    @Test
    public void aRunningHostsRowCloseEndsItsSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Pro mode is switched on directly here instead of signing in an account.
        AppSettings.getInstance().setProMode(true);
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            ArrayList<Integer> hosts = new ArrayList<>(Collections.singletonList((int) saveSshHost(server)));
            bindSessionStorage(app);
            SnippetProcessingActivity run = Robolectric.buildActivity(SnippetProcessingActivity.class, SnippetProcessingActivity
                    .createIntent(app, new SnippetItem("Wait", "sleep 60", 0, true), true, hosts, null)).setup().get();
            // Only the host key prompt is answered here, with no connection dialog step as in the
            // other tests.
            acceptHostKey(app);
            RecyclerView rows = run.findViewById(R.id.recycler_view);
            // "sleep 60" keeps the command running, so an ended session can come only from the
            // close button, not from the snippet finishing.
            waitFor("the host's row", () -> row(rows, "test server") != null);
            row(rows, "test server").findViewById(R.id.button_close).performClick();
            // The run is over once the session manager lists no terminal session ids.
            waitFor("its session to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        }
    }
}
