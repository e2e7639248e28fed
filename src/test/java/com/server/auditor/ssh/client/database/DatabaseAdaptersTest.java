/*
 * Tests the content-resolver table adapters under Robolectric with a plain Application. A helper
 * saves an SSH host as three linked rows: an SSH config, a link from that config to an identity,
 * and a host row pointing at the config and an optional group. The tests cover reading hosts back
 * as connection models with group, identity and config fields filled in, deletion by status flag
 * versus removal of the row, per-group listing, server ids and local shell hosts. They also cover
 * schema creation and upgrade, a table-wide update flag, numeric trimming of completion words and
 * the order of shortcut trains.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseAdaptersTest {

    /**
     * Every adapter shares the application's content resolver, so all of them work on the same
     * tables. The counts asserted below expect each test to start with empty tables.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final GroupDBAdapter groups = new GroupDBAdapter(resolver);
    private final HostsDBAdapter hosts = new HostsDBAdapter(resolver);
    private final SshConfigDBAdapter sshConfigs = new SshConfigDBAdapter(resolver);
    private final IdentityDBAdapter identities = new IdentityDBAdapter(resolver);
    private final SshConfigIdentityDBAdapter sshConfigIdentities = new SshConfigIdentityDBAdapter(resolver);

    /**
     * Returns the host's local id. The config is added first because its id is needed by both the
     * identity link and the host row. groupId may be null for a host outside any group.
     */
    private long saveSshHost(String title, Long groupId, int port, long identityId) {
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(port);
        sshConfig.setCharset("UTF-8");
        long sshConfigId = sshConfigs.add(sshConfig);
        sshConfigIdentities.add(new SshConfigIdentityDBModel(sshConfigId, identityId));
        // The fourth argument takes the SSH config id and the sixth takes a local config id (see
        // the local host test); here the local slot is null.
        return hosts.add(new HostDBModel(title, "Ubuntu", title + ".example", sshConfigId, null, null, groupId,
                null, "2026-12-10 10:00:00"));
    }

    @Test
    public void groupWithSshHostAndIdentityIsReadBackAsHostAndDeletedHostIsNoLongerListed() {
        long groupId = groups.add(new GroupDBModel("Production"));
        long identityId = identities.add(new IdentityDBModel("deploy", "secret", "Deploy user", true));
        long hostId = saveSshHost("web", groupId, 2222, identityId);

        // The listed host must carry fields from every linked row: address and alias from the host
        // row, port and charset from the config, user and password from the identity, and the
        // title from the group.
        List<Host> listed = hosts.getItemsForBaseAdapter();
        assertEquals(1, listed.size());
        Connection connection = listed.get(0);
        assertEquals(hostId, connection.getId());
        assertEquals("web.example", connection.getHost());
        assertEquals("web", connection.getAlias());
        assertEquals(ConnectionType.ssh, connection.getType());
        assertEquals(HostType.remote, connection.getHostType());
        assertEquals("Production", connection.getGroup().getTitle());
        assertEquals(Integer.valueOf(2222), connection.getSshProperties().getPort());
        assertEquals("UTF-8", connection.getSshProperties().getCharset());
        assertEquals("deploy", connection.getSshProperties().getUser());
        assertEquals("secret", connection.getSshProperties().getIdentity().getPassword());
        assertEquals("Ubuntu", connection.getOsModelType().name());

        // Deleted locally (waiting to be sent): kept in the table, gone from every list
        HostDBModel host = hosts.getItemByLocalId(hostId);
        // Deletion by status: the row is saved with the deleted flag and stays in the table. The
        // unfiltered getItemCount(null) therefore still counts 1, while the list and per-group
        // queries skip it.
        host.setStatus(SyncableModel.STATUS_DELETED);
        hosts.editByLocalId(hostId, host);
        assertTrue(hosts.getItemsForBaseAdapter().isEmpty());
        assertTrue(hosts.getItemListWhichNotDeleted().isEmpty());
        assertEquals(0, hosts.getItemsCountWhichNotDeleted(groupId));
        assertEquals(1, hosts.getItemCount(null));

        // Removed for good
        hosts.removeItemByLocalId(hostId);
        // After the row is removed, lookup by local id gives null and the unfiltered count drops
        // to 0.
        assertNull(hosts.getItemByLocalId(hostId));
        assertEquals(0, hosts.getItemCount(null));
    }

    @Test
    public void groupListsHoldOnlyTheirOwnItemsThatAreNotDeleted() {
        // Tree used below: Parent holds Child and a deleted child, Other stands alone, host "a"
        // sits under Parent and host "b" under Other.
        long parentId = groups.add(new GroupDBModel("Parent"));
        long otherId = groups.add(new GroupDBModel("Other"));
        long childId = groups.add(new GroupDBModel("Child", parentId, null, null));
        GroupDBModel deletedChild = new GroupDBModel("Deleted child", parentId, null, null);
        deletedChild.setStatus(SyncableModel.STATUS_DELETED);
        groups.add(deletedChild);
        long identityId = identities.add(new IdentityDBModel("root", null, null, false));
        saveSshHost("a", parentId, 22, identityId);
        saveSshHost("b", otherId, 22, identityId);

        // Only direct children that are not deleted are listed, so Parent yields Child alone.
        List<GroupDBModel> children = groups.getItemsListByGroupId(parentId);
        assertEquals(1, children.size());
        assertEquals(childId, children.get(0).getIdInDatabase());
        assertEquals(Long.valueOf(parentId), children.get(0).getParentGroupId());
        assertEquals(1, hosts.getItemsListByGroupId(parentId).size());
        assertEquals("a", hosts.getItemsListByGroupId(parentId).get(0).getTitle());
        assertEquals(1, hosts.getItemsCountWhichNotDeleted(otherId));
        // The non-deleted groups are Parent, Other and Child, three in all.
        assertEquals(3, groups.getItemListWhichNotDeleted().size());
    }

    @Test
    public void remoteIdsAndDeletedIdentityLinksAreRespected() {
        long identityId = identities.add(new IdentityDBModel("root", "pw", null, false));
        long hostId = saveSshHost("srv", null, 22, identityId);
        HostDBModel host = hosts.getItemByLocalId(hostId);
        // A host never synced has -1 as its server id, and no group reads back as null.
        assertEquals(-1L, host.getIdOnServer());
        assertNull(host.getGroupId());

        // Saving server id 42 lets lookup by remote id find the row; id 43 is unused and gives
        // null.
        host.setIdOnServer(42);
        hosts.editByLocalId(hostId, host);
        assertEquals(hostId, hosts.getItemByRemoteId(42).getIdInDatabase());
        assertNull(hosts.getItemByRemoteId(43));

        // A host whose identity link is deleted has SSH settings without an identity
        SshConfigIdentityDBModel link = sshConfigIdentities.findItemBySshConfigId(host.getSshConfigId());
        // Flagging the link as deleted hides it from lookup by config id. The host then reads back
        // with no identity and so no user.
        link.setStatus(SyncableModel.STATUS_DELETED);
        sshConfigIdentities.editByLocalId(link.getIdInDatabase(), link);
        assertNull(sshConfigIdentities.findItemBySshConfigId(host.getSshConfigId()));
        Host read = hosts.getItemsForBaseAdapter().get(0);
        assertNull(read.getSshProperties().getIdentity());
        assertNull(read.getSshProperties().getUser());
        assertNull(read.getGroup());

        // Removal by the server id set above leaves the table empty.
        hosts.removeItemByRemoteId(42);
        assertEquals(0, hosts.getItemCount(null));
    }

    @Test
    public void localHostIsReadBackAsLocalShellWithItsArguments() {
        // The shell path and a two-element argument array go into a local config. The host row has
        // no SSH config and no OS name.
        LocalConfigDBModel localConfig = new LocalConfigDBModel();
        localConfig.setLocalShellPath("/system/bin/sh");
        localConfig.setLocalShellArgc(new String[]{"-l", "-i"});
        long localConfigId = new LocalConfigDBAdapter(resolver).add(localConfig);
        hosts.add(new HostDBModel("Local", null, "localhost", null, null, localConfigId, null, null, null));

        Host host = hosts.getItemsForBaseAdapter().get(0);
        assertEquals(ConnectionType.local, host.getType());
        assertEquals(HostType.local, host.getHostType());
        assertEquals("/system/bin/sh", host.getLocalProperties().getLocalPath());
        // The argument array keeps its order: index 1 is the second argument given.
        assertEquals(2, host.getLocalProperties().getLocalArgv().length);
        assertEquals("-i", host.getLocalProperties().getLocalArgv()[1]);
        // A null OS name reads back as Unknown.
        assertEquals("Unknown", host.getOsModelType().name());
    }

    @Test
    public void schemaPatchesRunWhenTheDatabaseIsCreated() {
        SshKeyDBAdapter keys = new SshKeyDBAdapter(resolver);
        // A fresh database must already have key_type, and the value given is stored in it.
        long keyId = keys.add(new SshKeyDBModel("key", null, "PRIVATE", "PUBLIC", "ed25519", "2026-12-10"));
        assertEquals("ed25519", keys.getItemByLocalId(keyId).getKeyType());
    }

    @Test
    public void schemaPatchesRunWhenAnOldDatabaseIsUpgraded() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds a version-1 file by hand, with an ssh_key table lacking key_type, at the path the
        // helper will open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE ssh_key (_id INTEGER PRIMARY KEY, label TEXT)");
        old.setVersion(1);
        old.close();

        // Opening the database for writing runs the upgrade from version 1 to 2, after which
        // key_type must exist; getColumnIndex gives -1 for a missing column.
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase upgraded = helper.getWritableDatabase();
        assertEquals(2, upgraded.getVersion());
        try (Cursor cursor = upgraded.rawQuery("SELECT * FROM ssh_key", null)) {
            assertTrue(cursor.getColumnIndex("key_type") >= 0);
        }
        helper.close();
    }

    @Test
    public void markTableAsUpdateFailedSetsAndClearsTheFlagOnEveryRow() {
        groups.add(new GroupDBModel("one"));
        groups.add(new GroupDBModel("two"));
        // true sets update_failed to 1 on both rows and false clears it on both, as counted with a
        // selection string.
        groups.markTableAsUpdateFailed(true);
        assertEquals(2, groups.getItemCount("update_failed=1"));
        groups.markTableAsUpdateFailed(false);
        assertEquals(0, groups.getItemCount("update_failed=1"));
    }

    @Test
    public void completionWordsAreTrimmedByTheirTimeAsNumbers() {
        CompletionDBAdapter completion = new CompletionDBAdapter(resolver);
        CompletionDBModel old = new CompletionDBModel("ls", 0L);
        old.setUseCounter(3);
        // "ls" is stamped 999 and "cd" 1000, with 1000 as the cut-off below.
        old.setUpdated(999L);
        CompletionDBModel recent = new CompletionDBModel("cd", 0L);
        recent.setUpdated(1000L);
        // bulkInsert returns the number of rows inserted.
        assertEquals(2, completion.bulkInsert(new ContentValues[]{old.toContentValues(), recent.toContentValues()}));

        // 999 < 1000 only as numbers: as text "999" sorts after "1000"
        assertEquals(1, completion.remove("updated_at < 1000"));
        List<CompletionDBModel> left = completion.getItemList(null);
        assertEquals(1, left.size());
        assertEquals("cd", left.get(0).getCommand());
        // contains succeeds with a different second constructor value, so model equality here does
        // not depend on it.
        assertTrue(left.contains(new CompletionDBModel("cd", 5L)));
    }

    @Test
    public void aNewShortcutTrainGoesBeforeTheSmallestOrderKept() {
        ShortcutsTrainDBAdapter trains = new ShortcutsTrainDBAdapter(resolver);
        // An empty table gives a minimum order of 0.0.
        assertEquals(0.0, trains.getMinOrder(), 0.0);

        trains.add(new ShortcutsTrainDBModel(new String[]{"Esc", "Tab", "Ctrl", "Alt"}, 100.0));
        trains.add(new ShortcutsTrainDBModel(new String[]{"Up", "Down", "", ""}, 0.0));
        // The third train is placed 100 below the current minimum: min(100, 0) is 0, so it gets
        // -100, which becomes the new minimum.
        trains.add(new ShortcutsTrainDBModel(new String[]{"Home", "End", "", ""}, trains.getMinOrder() - 100.0));
        assertEquals(-100.0, trains.getMinOrder(), 0.0);

        // remove(null) deletes every row, after which the minimum falls back to 0.0.
        trains.remove(null);
        assertEquals(0.0, trains.getMinOrder(), 0.0);
    }
}
