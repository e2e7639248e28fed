package com.server.auditor.ssh.client.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.group.CreateGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The host and group editors save through the app's own fragments, sync helpers and adapters. */
@RunWith(RobolectricTestRunner.class)
public class HostEditorSaveTest {

    private static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Runs the main looper until the background save has written its rows (or 5 s passed). */
    private static List<HostDBModel> waitForHosts(int count) throws InterruptedException {
        List<HostDBModel> hosts = new ArrayList<>();
        for (int i = 0; i < 100 && hosts.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            hosts = ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted();
            Thread.sleep(50);
        }
        return hosts;
    }

    @Test
    public void newHostEditorSavesTheHostIntoTheGroupItWasOpenedFor() throws InterruptedException {
        long groupId = ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));

        NewHostFragment fragment = NewHostFragment.newInstanceForGroup(groupId);
        show(fragment);
        ((EditText) fragment.requireView().findViewById(R.id.host_edit_text)).setText("10.0.0.5");
        ((EditText) fragment.requireView().findViewById(R.id.host_alias_edit_text)).setText("web");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        List<HostDBModel> hosts = waitForHosts(1);
        assertEquals(1, hosts.size());
        HostDBModel saved = hosts.get(0);
        assertEquals("10.0.0.5", saved.getAddress());
        assertEquals("web", saved.getTitle());
        assertEquals(Long.valueOf(groupId), saved.getGroupId());
        assertNotNull("the SSH settings are stored with the host", saved.getSshConfigId());
    }

    @Test
    public void groupEditorRefusesASecondGroupOfTheSameNameInTheSameParent() throws InterruptedException {
        ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));

        CreateGroupFragment fragment = CreateGroupFragment.newInstance(null);
        show(fragment);
        ((EditText) fragment.requireView().findViewById(R.id.title_edit_text)).setText("Production");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<GroupDBModel> groups = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted();
        assertEquals(1, groups.size());
    }
}
