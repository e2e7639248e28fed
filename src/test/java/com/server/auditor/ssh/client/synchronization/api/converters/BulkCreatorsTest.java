/*
 * Rows are built through the database adapters on Robolectric's content resolver and turned into
 * bulk items by the creator classes, with each assertion reading back the reference or content the
 * creator chose. The host test first switches the encryption schema preference and adds two
 * groups, one without a server id and one with server id 42, so one creator can be checked against
 * both reference forms. The identity test gives the proxy and ssh-config-identity creators a
 * boolean supplier as their sync switch and compares the items built under each answer.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The bulk items the creators make of the vault's rows: references to rows the server does not know
 * yet, the v5 content laid over the content the server sent, and the identity links left out while
 * identities are not synced.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkCreatorsTest {

    /**
     * One Gson is shared by every ContentPatcher built here; the host test shows the patched
     * content keeps keys the model has no field for.
     */
    private final Gson gson = new Gson();
    /**
     * A single resolver from Robolectric's application, so the adapters and the creators within a
     * test work on the same database.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final GroupDBAdapter groups = new GroupDBAdapter(resolver);
    private final HostsDBAdapter hosts = new HostsDBAdapter(resolver);

    @Test
    public void hostOfTheV5SchemaReferencesItsGroupAndKeepsUnknownContent() {
        // The preference is written with commit, which returns after the write, so the creator
        // sees "v5" when it builds the item; the test then expects a HostBulkV5.
        AppSettings.getInstance().getAppPreferences().edit()
                .putString("feature_toggle_encryption_schema", "v5").commit();
        // This group has no server id, so a host in it can only be referenced by the group's local
        // id.
        long newGroup = groups.add(new GroupDBModel("new"));
        GroupDBModel synced = new GroupDBModel("synced");
        // Server id 42 is what the second host's group reference is expected to be.
        synced.setIdOnServer(42);
        long syncedGroup = groups.add(synced);
        HostBulkCreator creator = new HostBulkCreator(new SshConfigDBAdapter(resolver),
                new TelnetConfigDBAdapter(resolver), groups, AppSettings.getInstance(), new ContentPatcher<>(gson));

        HostDBModel host = new HostDBModel("web", "linux", "10.0.0.1", null, null, null, newGroup, null, null);
        // The stored content holds a stale label "old" and a key the model does not know. After
        // createItem the label is "web", taken from the model, while written_by_newer_app is still
        // 7.
        host.setContent("{\"label\":\"old\",\"written_by_newer_app\":7}");
        HostBulk item = creator.createItem(host);
        assertTrue(item instanceof HostBulkV5);
        // An unsynced group is referenced by path: with local id 1 the reference is "group_set/1".
        assertEquals("group_set/" + newGroup, item.getGroup());
        JsonObject content = JsonParser.parseString(((HostBulkV5) item).content).getAsJsonObject();
        assertEquals("web", content.get("label").getAsString());
        assertEquals("10.0.0.1", content.get("address").getAsString());
        assertEquals(7, content.get("written_by_newer_app").getAsInt());

        HostDBModel inSyncedGroup = new HostDBModel("db", "linux", "10.0.0.2", null, null, null, syncedGroup, null, null);
        // A group the server knows is referenced by its server id, here 42, not by a local path.
        assertEquals(42L, creator.createItem(inSyncedGroup).getGroup());
    }

    @Test
    public void identityReferencesAreLeftOutWhileIdentitiesAreNotSynced() {
        IdentityDBAdapter identities = new IdentityDBAdapter(resolver);
        // The identity gets a local id and no server id, so a reference to it takes the
        // "identity_set/<local id>" form.
        long identity = identities.add(new IdentityDBModel("root", "secret", "admin", false));
        // The proxy points at the identity by its local id.
        ProxyDBModel proxyRow = new ProxyDBModel("socks", "proxy.example", 1080, identity);

        // The last argument is the supplier asked whether identities are synced; answering true
        // keeps the reference.
        ProxyBulk withIdentities = new ProxyBulkCreator(identities, AppSettings.getInstance(),
                new ContentPatcher<>(gson), () -> true).createItem(proxyRow);
        assertEquals("identity_set/" + identity, withIdentities.getIdentity());
        ProxyBulk withoutIdentities = new ProxyBulkCreator(identities, AppSettings.getInstance(),
                new ContentPatcher<>(gson), () -> false).createItem(proxyRow);
        // Answering false leaves the reference null.
        assertNull(withoutIdentities.getIdentity());

        SshConfigIdentityDBAdapter links = new SshConfigIdentityDBAdapter(resolver);
        SshConfigIdentityDBModel link = new SshConfigIdentityDBModel(3L, identity);
        // STATUS_UPDATED marks the link as changed, so the adapter offers it as an updated row;
        // the empty list then comes from the creator leaving it out while identities are not
        // synced.
        link.setStatus(SyncableModel.STATUS_UPDATED);
        links.add(link);
        SshConfigIdentityBulkCreator unsynced = new SshConfigIdentityBulkCreator(new SshConfigDBAdapter(resolver),
                identities, () -> false);
        // BulkApiAdapter reads the updated rows from the link table and turns each into an item
        // through the creator.
        List<SshConfigIdentityBulk> sent = new BulkApiAdapter<>(links, unsynced, unsynced).getUpdatedItems();
        assertTrue(sent.isEmpty());
    }
}
