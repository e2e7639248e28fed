/*
 * JSON strings are parsed into GroupFullData and HostFullData lists and passed to a helper that
 * reorders the groups and merges them before the hosts, so a host's group server id already maps
 * to a local row when the host is merged. Both merges use an Encryptor with no key and encryption
 * off, so the labels are read as sent. Each test checks rows by server id: local parent and group
 * ids after a first merge, a repeated answer updating instead of adding, and a delete set removing
 * a host.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.repositories.HostLoader;
import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.ReorderGroupUtil;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kotlinx.coroutines.Dispatchers;

/**
 * The merge of a bulk answer into the local database, as a second device of the account gets the
 * vault: groups (children listed before their parents) and a host of one of them land with their
 * local references; a second answer edits the same rows; the delete set removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkMergeTest {

    /**
     * One resolver shared by the adapters, the merge classes and HostLoader, so all of them see
     * the same tables.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final GroupDBAdapter groups = new GroupDBAdapter(resolver);
    private final HostsDBAdapter hosts = new HostsDBAdapter(resolver);
    private final Gson gson = new Gson();
    // Encryption off: the items arrive as plain text.
    private final Encryptor plain = new Encryptor(null, false);

    /**
     * The child, server id 2, comes before its parent, server id 1, so the parent link resolves
     * only if the list is reordered before the merge.
     */
    private List<GroupFullData> groupAnswer() {
        return gson.fromJson("[{\"id\": 2, \"label\": \"web\", \"parent_group\": {\"id\": 1}},"
                        + " {\"id\": 1, \"label\": \"production\"}]",
                new TypeToken<List<GroupFullData>>() { }.getType());
    }

    /**
     * The label is the only variable part, so two answers for server id 10 differ only in the
     * label; the host's group is the child group 2.
     */
    private List<HostFullData> hostAnswer(String label) {
        return gson.fromJson("[{\"id\": 10, \"label\": \"" + label + "\", \"address\": \"web.example\","
                        + " \"group\": {\"id\": 2}}]",
                new TypeToken<List<HostFullData>>() { }.getType());
    }

    /**
     * Groups are merged before hosts; in the other order host 10 would find no local row for group
     * 2.
     */
    private void merge(List<GroupFullData> groupItems, List<HostFullData> hostItems, DeleteSet deleteSet) {
        // The list is reordered in place, moving parent 1 ahead of child 2.
        new ReorderGroupUtil<GroupFullData>().reorderGroupList(groupItems);
        new BulkMergeGroups(plain, plain, new SshConfigDBAdapter(resolver), new TelnetConfigDBAdapter(resolver),
                groups, gson, new WasDataSharedRepository(AppSettings.getInstance().getPreferences(), Dispatchers.getIO()))
                .merge(groupItems, deleteSet, SyncIntentService.MergeType.FirstMerge);
        new BulkMergeHosts(plain, plain, hosts, new SshConfigDBAdapter(resolver), new TelnetConfigDBAdapter(resolver),
                groups, gson).merge(hostItems, deleteSet, SyncIntentService.MergeType.DefaultMerge);
    }

    @Test
    public void aHostAndItsGroupsFromTheServerLandOnAnEmptyDevice() {
        merge(groupAnswer(), hostAnswer("web-1"), new DeleteSet());

        // getItemByRemoteId looks rows up by server id; the local ids are then read from the
        // returned models.
        GroupDBModel parent = groups.getItemByRemoteId(1);
        GroupDBModel child = groups.getItemByRemoteId(2);
        assertNotNull(parent);
        // The child's parent link holds the parent's local id, not the server id 1.
        assertEquals(Long.valueOf(parent.getIdInDatabase()), child.getParentGroupId());
        HostDBModel host = hosts.getItemByRemoteId(10);
        assertEquals(0, host.getStatus());
        // The host's group is the child's local id, resolved from server group 2.
        assertEquals(Long.valueOf(child.getIdInDatabase()), host.getGroupId());

        // The app reads it as a host of the group.
        assertEquals("web-1", HostLoader.fromResolver(resolver).getHost(host.getIdInDatabase()).getAlias());
    }

    @Test
    public void aLaterAnswerEditsTheSameRowsAndTheDeleteSetRemovesThem() {
        // The same answer is merged twice, the second time with a new label, to show the rows are
        // matched by server id.
        merge(groupAnswer(), hostAnswer("web-1"), new DeleteSet());
        merge(groupAnswer(), hostAnswer("web-2"), new DeleteSet());

        // One host and two groups after two merges: nothing was inserted twice.
        assertEquals(1, hosts.getItemCount(null));
        assertEquals(2, groups.getItemCount(null));
        assertEquals("web-2", hosts.getItemByRemoteId(10).getTitle());

        DeleteSet deleteSet = new DeleteSet();
        // The delete set lists hosts by server id.
        deleteSet.hosts.add(10L);
        // No group or host items, so only the delete set has an effect.
        merge(null, null, deleteSet);
        assertNull(hosts.getItemByRemoteId(10));
    }
}
