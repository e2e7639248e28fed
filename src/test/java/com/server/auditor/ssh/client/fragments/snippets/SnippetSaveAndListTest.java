/*
 * Checks that a saved snippet reaches the list, and which vault a team owner's new snippet goes
 * to. The first test hosts SnippetEditFragment in a bare activity, saves a typed snippet, and runs
 * SnippetLoader synchronously on the test thread. It then binds the matching entry through
 * SnippetItemsAdapter to read its header. The second test creates two snippets through the main
 * window's floating menu, one in Team and one in Personal. After running the started services, it
 * compares the server's item counts with the local shared flags.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Snippets: a snippet typed into the app's editor and saved is listed by the snippets
 * screen's loader and shown by its adapter (under the real Application, its provider and DB).
 * Pending: SnippetEditFragment, SnippetListFragment and SnippetItemsAdapter build with the knot.
 * A team owner's new snippet goes where the editor's "Create in" says: the team's vault or the personal one.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetSaveAndListTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void savedSnippetIsListedAndShownByTheAdapter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SnippetEditFragment editor = new SnippetEditFragment();
        // commitNow attaches the fragment and creates its view immediately, so the requireView
        // calls below do not fail.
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
            // Entries with a null snippet are skipped. If the title appears more than once, the
            // last match's position is kept.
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

    @Test
    public void aTeamOwnersNewSnippetCreatedInTeamIsSharedAndOneInPersonalIsNot() throws Exception {
        account.signInWithKeysAndSync("Team", "Ops");
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSection(main, R.id.snippets_nav_item);
        for (String title : List.of("deploy", "backup")) {
            MainWindowHost.tapFloatingMenuButton(main, "New snippet");
            MainWindowHost.typeOnScreen(main, R.id.editForTitleOfSnippet, title);
            MainWindowHost.typeOnScreen(main, R.id.editForSnippetScript, "make " + title);
            Spinner createIn = MainWindowHost.onScreen(shown(main).requireView().findViewById(R.id.create_in_spinner));
            // The spinner starts on Team, so "deploy" is created in the team's vault.
            assertEquals("Team|", MainWindowHost.texts(createIn));
            if (title.equals("backup")) {
                // Index 1 is Personal. Idling the looper lets the selection take effect before the
                // spinner's text is read.
                createIn.setSelection(1);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Personal|", MainWindowHost.texts(createIn));
            }
            shadowOf(main).clickMenuItem(R.id.save);
            // Saving returns to SnippetListFragment. Waiting for it makes sure the floating menu
            // is there for the next snippet.
            assertTrue(SignedInAccount.idleMainLooperUntil(() -> shown(main) instanceof SnippetListFragment));
        }

        SignedInAccount.runStartedServices();
        // Both snippets reach the server, but only the one created in Team is counted as shared: 2
        // items, 1 shared.
        assertEquals(2, account.server.itemCount(SignedInAccount.TOKEN, "snippet_set"));
        assertEquals(1, account.server.sharedItemCount(SignedInAccount.TOKEN, "snippet_set"));
        for (SnippetDBModel snippet : ServiceLocator.getInstance().getSnippetDb().getItemListWhichNotDeleted()) {
            // The title is the failure message. Each snippet must be shared exactly when its title
            // is "deploy".
            assertEquals(snippet.getTitle(), snippet.getTitle().equals("deploy"), snippet.isShared());
        }
    }
}
