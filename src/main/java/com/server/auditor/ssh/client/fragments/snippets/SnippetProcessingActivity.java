/*
 * Hosts a SnippetExecutionFragment. createIntent packs the snippet, the new-connection flag and
 * the optional host and session id lists into extras, and onCreate reads them back to choose how
 * the fragment is built. The fragment is added only on a fresh start; after recreation the
 * fragment manager restores it. Back presses are offered to the visible execution fragment before
 * the activity's own handling.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.connections.SnippetExecutionFragment;
import com.server.auditor.ssh.client.connections.TerminalItemActions;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

// Runs a snippet (started by the snippets list): on the open sessions it names, or on the chosen hosts
// (in new connections when "snippet_processing_add_extension" is set), in SnippetExecutionFragment.
public class SnippetProcessingActivity extends SshBaseFragmentActivity {

    public static Intent createIntent(Context context, SnippetItem snippetItem, boolean isNewConnection,
                                      ArrayList<Integer> hostsIds, ArrayList<Integer> existingSessionsIds) {
        Intent intent = new Intent(context, SnippetProcessingActivity.class);
        // The cast selects the Parcelable overload of putExtra, which matches the
        // getParcelableExtra call in onCreate.
        intent.putExtra("snippet_processing_snippet_item", (android.os.Parcelable) snippetItem);
        intent.putExtra("snippet_processing_add_extension", isNewConnection);
        // A null list leaves the extra out, so the matching getIntegerArrayListExtra in onCreate
        // returns null for it.
        if (hostsIds != null) {
            intent.putExtra("snippet_processing_host_ids_list", hostsIds);
        }
        if (existingSessionsIds != null) {
            intent.putExtra("snippet_processing_session_ids_list", existingSessionsIds);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_processing_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only on a first start: after a configuration change the fragment manager restores the
        // fragment, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            SnippetItem snippetItem = getIntent().getParcelableExtra("snippet_processing_snippet_item");
            ArrayList<Integer> sessionIds = getIntent().getIntegerArrayListExtra("snippet_processing_session_ids_list");
            SnippetExecutionFragment fragment;
            // Session ids win: when both lists were given, the host ids and the new-connection
            // flag are never read.
            if (sessionIds != null) {
                fragment = SnippetExecutionFragment.newInstance(snippetItem, sessionIds);
            } else {
                fragment = SnippetExecutionFragment.newInstanceWithExtension(snippetItem,
                        getIntent().getBooleanExtra("snippet_processing_add_extension", false),
                        getIntent().getIntegerArrayListExtra("snippet_processing_host_ids_list"));
            }
            // The listener is set before the transaction is committed, so it is in place before
            // the fragment runs.
            fragment.setConnectionListener(new TerminalItemActions(this, null));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only a visible execution fragment handles back itself; otherwise the activity's default
        // back handling runs.
        if (fragment instanceof SnippetExecutionFragment && fragment.isVisible()) {
            ((SnippetExecutionFragment) fragment).onBackPressedAction();
        } else {
            super.onBackPressed();
        }
    }
}
