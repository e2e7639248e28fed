/*
 * Builds one snippet from the key's label and public key, hands it to SnippetExecutorPagerFragment
 * and waits for the user's choice. Both listener paths start SnippetProcessingActivity with that
 * snippet and then finish this activity. The export runs there, and back does not return here.
 */
package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetExecutorPagerFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetProcessingActivity;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

// Exports a key to hosts (KeyShareHelper.startKeyExport, "ssh_key_extra"): the snippet run picker
// offers the hosts and open sessions, and the chosen ones run a snippet that adds the key's public
// part to ~/.ssh/authorized_keys.
public class SshKeyExpActivity extends SshBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_key_export_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SshKeyDBModel key = getIntent().getParcelableExtra("ssh_key_extra");
        // Without the key extra there is nothing to export, so the activity closes before any
        // fragment is added.
        if (key == null) {
            finish();
            return;
        }
        SnippetItem exportSnippet = new SnippetItem(key.getLabel(), buildExportScript(key.getPublicKey()), -1L);

        SnippetExecutorPagerFragment pagerFragment = new SnippetExecutorPagerFragment();
        pagerFragment.setSnippet(exportSnippet);
        pagerFragment.setExecutionListener(new SnippetExecutorPagerFragment.ExecutionListener() {
            @Override
            public void onSelectionChanged(boolean addExtension, ArrayList<Integer> hostIds) {
                // Host path: the chosen saved host ids and the extension flag go along, and the
                // session list stays null.
                runExport(exportSnippet, addExtension, hostIds, null);
            }

            @Override
            public void onHostsSelected(ArrayList<Integer> sessionIds) {
                // Session path: the open session ids go along, with no host ids and the extension
                // flag off.
                runExport(exportSnippet, false, null, sessionIds);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, pagerFragment).commit();
    }

    static String buildExportScript(String publicKey) {
        // Single-quotes the key for the shell. Each ' becomes '\'' (close, escaped quote, reopen),
        // so a key comment such as it's stays literal. trim drops a trailing newline so exactly
        // one line is appended.
        String quotedKey = "'" + publicKey.trim().replace("'", "'\\''") + "'";
        // Each step runs only if the one before it succeeded. mkdir -p accepts an existing
        // directory, and >> appends, so keys already authorized stay in the file.
        return "mkdir -p ~/.ssh && chmod 700 ~/.ssh && echo " + quotedKey
                + " >> ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys";
    }

    private void runExport(SnippetItem snippet, boolean addExtension, ArrayList<Integer> hostIds,
                           ArrayList<Integer> sessionIds) {
        startActivity(SnippetProcessingActivity.createIntent(this, snippet, addExtension, hostIds, sessionIds));
        finish();
    }
}
