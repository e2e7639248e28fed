/*
 * Shows the group chooser fragment in a bare activity and checks which groups it lists and what it
 * reports to its listener. show builds the fragment from the current group id, a flag for hiding
 * shared groups and a flag for whether shared hosts are being moved, and records each selection in
 * chosen, with "root" standing for a null group. Selections are made through onOptionsItemSelected
 * with the add item and through clicks on list rows. shownTitles reads the list with
 * HostGroupsBaseFragmentTest's helper.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupChooserFragmentTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final GroupDBAdapter groups = new GroupDBAdapter(resolver);
    /**
     * The titles the listener was called with, in the order of the calls.
     */
    private final List<String> chosen = new ArrayList<>();

    private GroupChooserFragment show(Long currentGroupId, boolean hideShared, boolean hasSharedHosts) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupChooserFragment fragment = GroupChooserFragment.newInstance(currentGroupId, null, hideShared, hasSharedHosts);
        fragment.setOnGroupSelectedListener(group -> chosen.add(group == null ? "root" : group.getTitle()));
        // commitNow attaches the fragment at once, so its view exists by the time show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<String> shownTitles(GroupChooserFragment fragment) {
        return HostGroupsBaseFragmentTest.shownTitles(fragment.getView().findViewById(R.id.recycler_view));
    }

    @Test
    public void movedGroupAndHiddenSharedGroupsAreLeftOutAndTheOpenGroupIsChosen() {
        long movedId = groups.add(new GroupDBModel("Moved"));
        groups.add(new GroupDBModel("Staging"));
        GroupDBModel team = new GroupDBModel("Team");
        team.setShared(true);
        groups.add(team);

        // The group being moved and the shared Team group are both left out, so Staging is the
        // only group listed.
        GroupChooserFragment fragment = show(movedId, true, false);
        assertEquals(List.of("Staging"), shownTitles(fragment));

        // Add with no row entered chooses the open level, reported as root; clicking the first row
        // enters Staging, and the next add reports Staging.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        assertEquals(List.of("root", "Staging"), chosen);
    }

    @Test
    public void choosingAGroupThatIsNotSharedForSharedHostsAsksFirst() {
        groups.add(new GroupDBModel("Staging"));
        GroupChooserFragment fragment = show(null, false, true);

        // With shared hosts and a target level that isn't shared, add opens a dialog and doesn't
        // call the listener.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(chosen.isEmpty());

        // Declining the dialog still leaves chosen empty.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chosen.isEmpty());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        // On the second try the positive button is pressed, and only then is the root reported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("root"), chosen);
    }
}
