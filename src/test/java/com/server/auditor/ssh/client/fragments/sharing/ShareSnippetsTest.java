/*
 * Opens the snippet-sharing screen the way the snippet list does, checks what it shows, then taps
 * share and waits for the local database to mark the snippets shared. Two snippets are saved in
 * the local snippet database, and their ids go into the screen's arguments. After the button
 * click, the test polls the database through idleFor until both rows report shared. idleFor gives
 * background threads real time and also advances the paused main looper's clock by the same
 * amount.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The snippet list's "share": FragmentNavigationContainerActivity opened as SnippetListFragment opens it shows the
 * chosen snippet; its share button moves it into the team's vault (marked shared, for the sync to send).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSnippetsTest {

    @Test
    public void aChosenSnippetIsSharedWithTheTeam() throws Exception {
        SnippetDBAdapter snippets = ServiceLocator.getInstance().getSnippetDb();
        // The id returned by add is the local id; it is passed in the screen's arguments and read
        // back with getItemByLocalId.
        long id = snippets.add(new SnippetDBModel("deploy", "make deploy"));
        long backup = snippets.add(new SnippetDBModel("backup", "tar czf b.tgz ."));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity.class)
                .setAction("snippetSharingFeature")
                .putExtras(new ShareSnippetsArgs.ShareSnippetsArgsBuilder(new long[]{id, backup}).build().toBundle());
        FragmentNavigationContainerActivity activity =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        // Half a second lets the list load before its rows are read. The not-shared check here
        // proves that the later shared flags come from the click and not from saving.
        idleFor(500);
        assertFalse(snippets.getItemByLocalId(id).isShared());
        // each row: the title, then the script, and no blank line
        assertEquals("deploy|make deploy|backup|tar czf b.tgz .|", MainWindowHost.texts(activity.findViewById(R.id.snippets_list)));
        assertEquals(activity.getString(R.string.cancel),
                ((TextView) activity.findViewById(R.id.cancel_button)).getText().toString());
        assertEquals(activity.getString(R.string.group_sharing_share_button),
                ((TextView) activity.findViewById(R.id.share_snippets_button)).getText().toString());

        activity.findViewById(R.id.share_snippets_button).performClick();
        // Polls at most 100 times, 50 ms apart (about 5 s of real sleep), and stops as soon as
        // both rows are shared. If time runs out, the loop simply ends and the assertions below
        // fail.
        for (int i = 0; i < 100 && !(snippets.getItemByLocalId(id).isShared() && snippets.getItemByLocalId(backup).isShared()); i++) {
            idleFor(50);
        }
        assertTrue(snippets.getItemByLocalId(id).isShared());
        assertTrue(snippets.getItemByLocalId(backup).isShared());
    }

    /**
     * The order matters. The sleep lets background work finish first, then idleFor runs
     * main-looper messages that are due within the same span, including ones those background
     * threads posted.
     */
    private static void idleFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
