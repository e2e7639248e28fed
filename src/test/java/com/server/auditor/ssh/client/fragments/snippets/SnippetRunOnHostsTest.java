package com.server.auditor.ssh.client.fragments.snippets;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.valmenex.termius.libtermius.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A snippet run on a saved host as the snippets list starts it (SnippetProcessingActivity, SnippetExecutionFragment,
 * TerminalConnectionManager's snippet session): it runs on the tests' SSH server and the run reports it completed.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetRunOnHostsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void snippetRunsOnTheChosenHostAndIsReportedCompleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the account's plan as the sync stored it: a paid one, whose sessions run snippets
        AppSettings.getInstance().setProMode(true);
        File out = new File(folder.getRoot(), "ran.txt");
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            long hostId = saveSshHost(server);
            bindSessionStorage(app);
            SnippetItem snippet = new SnippetItem("Mark", "echo snippet-ran > " + out, 0, true);
            SnippetProcessingActivity run = Robolectric.buildActivity(SnippetProcessingActivity.class,
                    SnippetProcessingActivity.createIntent(app, snippet, true,
                            new ArrayList<>(Collections.singletonList((int) hostId)), null)).setup().get();
            acceptHostKey(app);
            // the connection dialog shows the session connected and closes
            openDialog(app, "action_success");

            TextView status = run.findViewById(R.id.snippet_summary_status);
            waitFor("the run to complete", () -> status.getText().toString().startsWith("1 of 1 completed"));
            assertEquals("1 of 1 completed", status.getText().toString());
            assertEquals("snippet-ran", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).trim());
        }
    }
}
