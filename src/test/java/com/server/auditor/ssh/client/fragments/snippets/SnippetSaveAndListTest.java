package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 25 (snippets): a snippet typed into the app's editor and saved is listed by the snippets
 * screen's loader and shown by its adapter (under the real Application, its provider and DB).
 * Pending: SnippetEditFragment, SnippetListFragment and SnippetItemsAdapter build with the knot.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetSaveAndListTest {

    @Test
    public void savedSnippetIsListedAndShownByTheAdapter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SnippetEditFragment editor = new SnippetEditFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, editor).commitNow();

        ((EditText) editor.requireView().findViewById(R.id.editForTitleOfSnippet)).setText("Disk usage");
        ((EditText) editor.requireView().findViewById(R.id.editForSnippetScript)).setText("df -h");
        editor.save();

        List<SnippetItemsAdapter.ListEntry> entries =
                new SnippetListFragment.SnippetLoader(activity).loadInBackground();
        int position = -1;
        for (int i = 0; i < entries.size(); i++) {
            SnippetItemsAdapter.ListEntry entry = entries.get(i);
            if (entry.snippet != null && "Disk usage".equals(entry.snippet.getTitle())) {
                position = i;
                assertEquals("df -h", entry.snippet.getScript());
            }
        }
        assertTrue("the saved snippet is listed", position >= 0);

        SnippetItemsAdapter adapter = new SnippetItemsAdapter(entries, null);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        BaseViewHolder<SnippetItemsAdapter.ListEntry> holder =
                adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        assertEquals("Disk usage",
                ((TextView) holder.itemView.findViewById(R.id.header_text)).getText().toString());
    }
}
