package com.server.auditor.ssh.client.fragments.snippets;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectThroughDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
        SessionManager.getInstance().disconnectAllSessions();
    }

    @Test
    public void snippetTappedInTheListRunsOnTwoSavedHostsAndEachShowsItsOutput() throws Exception {
        // the snippets section is there for a signed-in account whose vault syncs (a paid plan)
        account.signInWithKeysAndSync("Premium", null);
        try (LocalSshServer first = new LocalSshServer(folder.newFolder("first").toPath());
             LocalSshServer second = new LocalSshServer(folder.newFolder("second").toPath())) {
            saveSshHost(first, "alpha");
            saveSshHost(second, "beta");
            ServiceLocator.getInstance().getSnippetApi().postItem(new SnippetDBModel("Answer", "echo answer-$((40+2))"));

            SshNavigationDrawerActivity main = MainWindowHost.open();
            Fragment snippets = MainWindowHost.openSection(main, R.id.snippets_nav_item);
            tap(snippets.requireView().findViewById(R.id.recycler_view), "Answer");

            Fragment picker = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            RecyclerView hosts = null;
            for (Fragment page : picker.getChildFragmentManager().getFragments()) {
                if (page instanceof SnippetHostsFragment) {
                    hosts = page.requireView().findViewById(R.id.recycler_view);
                }
            }
            tap(hosts, "alpha");
            tap(hosts, "beta");
            // the picked hosts' run button, under the list
            TextView run = main.findViewById(R.id.run_snippet);
            assertTrue(run.isShown());
            assertEquals("Run Answer on 2 targets", run.getText().toString());
            run.performClick();

            SnippetProcessingActivity running = Robolectric.buildActivity(SnippetProcessingActivity.class,
                    startedActivity(RuntimeEnvironment.getApplication(), SnippetProcessingActivity.class)).setup().get();
            connectThroughDialog();
            connectThroughDialog();

            // each host's session, listed by its name, opens on the terminal screen, which shows the output
            RecyclerView sessions = running.findViewById(R.id.recycler_view);
            for (String host : new String[]{"alpha", "beta"}) {
                tap(sessions, host);
                int shown = startedActivity(RuntimeEnvironment.getApplication(), TerminalActivity.class).getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1);
                TerminalSession session = SessionManager.getInstance().getTerminalSession(shown);
                assertEquals(host, SessionManager.getInstance().getActiveConnection(shown).getAlias());
                waitFor(host + "'s output", () -> session.getEmulator().getScreen().toString()
                        .replace("echo answer-$((40+2))", "").contains("answer-42"));
            }
        }
    }

    @Test
    public void aSnippetEndingInExitShowsItsExitCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account.signInWithKeysAndSync("Premium", null);
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            ArrayList<Integer> hosts = new ArrayList<>(Collections.singletonList((int) saveSshHost(server)));
            bindSessionStorage(app);
            SnippetProcessingActivity run = Robolectric.buildActivity(SnippetProcessingActivity.class, SnippetProcessingActivity
                    .createIntent(app, new SnippetItem("Fail", "echo failing; exit 3", 0, true), true, hosts, null)).setup().get();
            connectThroughDialog();
            RecyclerView rows = run.findViewById(R.id.recycler_view);
            waitFor("the host's exit code", () -> row(rows, "test server") != null && "Exit code 3".contentEquals(
                    ((TextView) row(rows, "test server").findViewById(R.id.footer_text)).getText()));
        }
    }

    @Test
    public void aRunningHostsRowCloseEndsItsSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setProMode(true);
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            ArrayList<Integer> hosts = new ArrayList<>(Collections.singletonList((int) saveSshHost(server)));
            bindSessionStorage(app);
            SnippetProcessingActivity run = Robolectric.buildActivity(SnippetProcessingActivity.class, SnippetProcessingActivity
                    .createIntent(app, new SnippetItem("Wait", "sleep 60", 0, true), true, hosts, null)).setup().get();
            acceptHostKey(app);
            RecyclerView rows = run.findViewById(R.id.recycler_view);
            waitFor("the host's row", () -> row(rows, "test server") != null);
            row(rows, "test server").findViewById(R.id.button_close).performClick();
            waitFor("its session to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        }
    }
}
