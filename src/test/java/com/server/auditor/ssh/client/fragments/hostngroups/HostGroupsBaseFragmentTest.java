package com.server.auditor.ssh.client.fragments.hostngroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import android.content.ContentResolver;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostGroupsBaseFragmentTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private long saveHost(String title, Long groupId) {
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(22);
        long sshConfigId = new SshConfigDBAdapter(resolver).add(sshConfig);
        return new HostsDBAdapter(resolver).add(new HostDBModel(title, "Ubuntu", title + ".example", sshConfigId,
                null, null, groupId, null, "2026-12-10 10:00:00"));
    }

    /** The titles of the rows that the list shows, after laying it out. */
    static List<String> shownTitles(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            titles.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void hostsScreenListsTheOpenGroupsGroupsAndHostsAndBackGoesUpToTheRoot() {
        long groupId = new GroupDBAdapter(resolver).add(new GroupDBModel("Production"));
        saveHost("web", null);
        saveHost("db", groupId);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HostGroupsBaseFragment fragment = new HostGroupsBaseFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recycler_view);

        List<String> root = shownTitles(recyclerView);
        assertEquals(List.of("Production", "web"), root);
        assertEquals("1 host", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.footer_text)).getText().toString());

        // A click on the group opens it; back goes up to the root and keeps the screen
        recyclerView.getChildAt(0).performClick();
        assertEquals(List.of("db"), shownTitles(recyclerView));
        assertFalse(fragment.isBackAllowed());
        assertEquals(List.of("Production", "web"), shownTitles(recyclerView));
        assertTrue(fragment.isBackAllowed());
    }
}
