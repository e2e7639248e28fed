/*
 * Runs the database adapters against the app's content provider under Robolectric and checks the
 * lists and lookups the screens read. Each test writes rows through an adapter built on the
 * application's ContentResolver, then reads them back through a list or lookup method and asserts
 * on the result. saveSshHost and markDeleted are helpers the tests share: the first stores an SSH
 * config before the host that points at it, and the second sets a saved host's status to deleted
 * in place. Rows marked deleted stay in their tables, but the tests expect them to drop out of the
 * lists and lookups.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The lists the screens read from the vault, under the real Application and its provider. */
@RunWith(RobolectricTestRunner.class)
public class VaultListsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own adapters
     * over the one application's resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final HostsDBAdapter hosts = new HostsDBAdapter(resolver);

    /**
     * Stores an SSH config with port 22 first, because the host row refers to it by the local id
     * that add returns; returns the host's own local id.
     */
    private long saveSshHost(String title, String address) {
        SshRemoteConfigDBModel ssh = new SshRemoteConfigDBModel();
        ssh.setPort(22);
        long sshConfigId = new SshConfigDBAdapter(resolver).add(ssh);
        // Only the title, the address and the SSH config id are set on the host; the other
        // constructor slots are left null.
        return hosts.add(new HostDBModel(title, null, address, sshConfigId, null, null, null, null, null));
    }

    /**
     * Reads the row, sets STATUS_DELETED and writes it back under the same local id, so the row
     * stays in the table but counts as deleted.
     */
    private void markDeleted(long hostId) {
        HostDBModel model = hosts.getItemByLocalId(hostId);
        model.setStatus(SyncableModel.STATUS_DELETED);
        hosts.editByLocalId(hostId, model);
    }

    @Test
    public void portForwardingRulesAreListedWithTheirHostAndMarkedActiveBySessionId() {
        long webId = saveSshHost("web", "web.example");
        long goneId = saveSshHost("gone", "gone.example");
        PFRulesDBAdapter rules = new PFRulesDBAdapter(resolver);
        long localId = rules.add(new RuleDBModel(webId, "Local Rule", "127.0.0.1", 8080, "db.internal", 5432, "db"));
        // The dynamic rule has an empty bind address, no destination host and a destination port
        // of 0; only its local port of 1080 is set.
        long socksId = rules.add(new RuleDBModel(webId, "Dynamic Rule", "", 1080, null, 0, null));
        // This rule belongs to the host that is marked deleted on the next line, so the list is
        // expected to leave it out, giving two items rather than three.
        rules.add(new RuleDBModel(goneId, "Local Rule", "", 9000, "x", 80, null));
        markDeleted(goneId);

        // The argument holds the ids of rules running in a session, cast to int; only the dynamic
        // rule's id is passed, so only that rule should come back active.
        List<PFRuleViewItem> items = rules.getItemsForBaseAdapter(Collections.singletonList((int) socksId));
        assertEquals(2, items.size());
        // The order of the two items isn't asserted, so each one is picked out by its id.
        PFRuleViewItem local = items.get(0).getId() == localId ? items.get(0) : items.get(1);
        PFRuleViewItem socks = items.get(0).getId() == socksId ? items.get(0) : items.get(1);

        assertEquals(Long.valueOf(webId), local.getHostId());
        assertEquals("web.example", local.getHost());
        assertEquals("web", local.getRemoteAlias());
        assertFalse(local.isActive());
        assertTrue(socks.isActive());
        assertEquals("127.0.0.1:8080 \u2192 db.internal:5432", local.getDescription());
        assertEquals("1080", socks.getDescription());
    }

    @Test
    public void knownHostsSayWhetherASavedHostHasTheirAddress() {
        saveSshHost("web", "web.example");
        markDeleted(saveSshHost("old", "old.example"));
        KnownHostsDBAdapter knownHosts = new KnownHostsDBAdapter(resolver);
        // The bracketed address with a port is still expected to match the saved host whose
        // address is web.example.
        knownHosts.add(new KnownHostsDBModel("[web.example]:2222", "ssh-ed25519 AAAA"));
        knownHosts.add(new KnownHostsDBModel("old.example", "ssh-rsa BBBB"));
        knownHosts.add(new KnownHostsDBModel("other.example", "ssh-rsa CCCC"));

        List<KnownHost> items = knownHosts.getKnownHostsItems();
        // All three known hosts are listed, and the indexes below assume the order in which they
        // were added; only the in-hosts flag differs between them.
        assertEquals(3, items.size());
        assertTrue(items.get(0).getIsInHosts());
        assertEquals("ssh-ed25519 AAAA", items.get(0).getKey());
        assertFalse("the only host with that address is deleted", items.get(1).getIsInHosts());
        assertFalse(items.get(2).getIsInHosts());
    }

    @Test
    public void lookupsByTitleSkipDeletedRowsAndTakeAnyText() {
        TagDBAdapter tags = new TagDBAdapter(resolver);
        // The apostrophe in the title checks that a lookup by label still finds a row whose text
        // contains a quote.
        long quotedId = tags.add(new TagDBModel("it's prod"));
        TagDBModel deleted = new TagDBModel("staging");
        deleted.setStatus(SyncableModel.STATUS_DELETED);
        tags.add(deleted);

        assertEquals(quotedId, tags.getDBItemByLabel("it's prod").getIdInDatabase());
        assertNull(tags.getDBItemByLabel("staging"));
        // getItemListDeleteFailed is expected to return the tag marked deleted, even though the
        // lookup by label skips it.
        assertEquals(Arrays.asList("staging"), titles(tags.getItemListDeleteFailed()));

        SshKeyDBAdapter keys = new SshKeyDBAdapter(resolver);
        keys.add(new SshKeyDBModel("laptop", null, "PRIVATE", "PUBLIC"));
        assertTrue(keys.isSshKeyExists("laptop"));
        assertFalse(keys.isSshKeyExists("desktop"));
    }

    /**
     * Maps the tags to their titles in list order, so a whole list can be compared with one
     * assertEquals.
     */
    private static List<String> titles(List<TagDBModel> tags) {
        String[] titles = new String[tags.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tags.get(i).getTitle();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void repeatsAreOtherRowsWithTheSameTitleInTheSamePlace() {
        GroupDBAdapter groups = new GroupDBAdapter(resolver);
        long parentId = groups.add(new GroupDBModel("Parent"));
        GroupDBModel child = new GroupDBModel("Web", parentId, null, null);
        groups.add(child);
        assertFalse("a row is no repeat of itself", groups.checkOnRepeatInNotDeletedItems(child));
        // A new model with the same title and the same parent has no row of its own, so the saved
        // child counts as its repeat; at the top level the parent differs and there is no repeat.
        assertTrue(groups.checkOnRepeatInNotDeletedItems(new GroupDBModel("Web", parentId, null, null)));
        assertFalse("same title at the top level", groups.checkOnRepeatInNotDeletedItems(new GroupDBModel("Web")));

        IdentityDBAdapter identities = new IdentityDBAdapter(resolver);
        long keyId = new SshKeyDBAdapter(resolver).add(new SshKeyDBModel("key", null, "PRIVATE", "PUBLIC"));
        // The identity built with true as its last argument is the one the test expects to be
        // listed; the one built with false is not.
        long savedId = identities.add(new IdentityDBModel("root", "pw", "Admin", keyId, true));
        identities.add(new IdentityDBModel("inline", null, "Admin", null, false));
        // The new model has the same "Admin" as the saved ones, and that is enough to count as a
        // repeat, although its other values differ.
        assertTrue(identities.checkOnRepeatInNotDeletedItems(new IdentityDBModel("x", null, "Admin", null, true)));
        // The identity read back from the database is not a repeat of its own row.
        assertFalse(identities.checkOnRepeatInNotDeletedItems(identities.getItemByLocalId(savedId)));

        // Only identities saved by the user are listed, each with its key read from the vault
        List<Identity> listed = identities.getItemsForBaseAdapter();
        assertEquals(1, listed.size());
        assertEquals(savedId, listed.get(0).getId());
        assertEquals("PRIVATE", listed.get(0).getSshKey().getPrivateKey());
    }

    @Test
    public void multiKeyNamesAreStoredEncryptedAndReadBackPlain() {
        MultiKeyDBAdapter multiKeys = new MultiKeyDBAdapter(resolver);
        long id = multiKeys.add(new MultiKeyDBModel("team key", "deploy", -1L, null, 1));

        // Queries the provider directly, past the adapter, to see the raw text in the username
        // column.
        try (Cursor cursor = resolver.query(DatabaseContentProvider.uriFor(Table.MULTIKEY), null, "_id=" + id, null, null)) {
            assertTrue(cursor.moveToFirst());
            String stored = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            assertNotEquals("deploy", stored);
            assertFalse(stored.contains("deploy"));
        }
        // Reading through the adapter gives the plain name and username back.
        MultiKeyDBModel read = multiKeys.getItemByLocalId(id);
        assertEquals("team key", read.getName());
        assertEquals("deploy", read.getUsername());
    }

    @Test
    public void aHostSavedFromItsModelIsReadBackAndARenameKeepsItsSettings() {
        long snippetId = new SnippetDBAdapter(resolver).add(new SnippetDBModel("env", "env | sort"));
        // The local settings hold a startup snippet that refers to the saved snippet by its id,
        // and the argument string "-l -i".
        LocalProperties local = new LocalProperties(null, "Monokai", null, "UTF-8",
                new SnippetItem("env", "env | sort", snippetId), "/system/bin/sh", "-l -i");
        // The local config row is saved before the host, so the host can refer to it by id.
        long localConfigId = new LocalConfigDBAdapter(resolver).add(local.toDBModel());
        Host host = new Host("localhost", "Shell", local);
        // The local config id goes into the third slot of toDBModel and the other links are null;
        // the last argument is the interaction date, which is asserted to be read back as the same
        // string.
        long hostId = hosts.add(host.toDBModel(null, null, localConfigId, null, null, "2026-12-10 10:00:00"));

        Host read = hosts.getItemsForBaseAdapter().get(0);
        assertEquals("Shell", read.getAlias());
        assertEquals("Monokai", read.getColorScheme());
        // The argument string "-l -i" is read back split at the space into two elements.
        assertArrayEquals(new String[]{"-l", "-i"}, read.getLocalProperties().getLocalArgv());
        assertEquals("env | sort", read.getLocalProperties().getStartupSnippet().getScript());
        assertEquals("2026-12-10 10:00:00", read.getInteractionDate());

        read.setAlias("Shell 2");
        // The patch is applied to the stored row, so the link to the local config survives the
        // rename, as the local path check below shows.
        hosts.editByLocalId(hostId, read.patchHostDBModel(hosts.getItemByLocalId(hostId)));
        Host renamed = hosts.getItemsForBaseAdapter().get(0);
        assertEquals("Shell 2", renamed.getAlias());
        assertEquals("/system/bin/sh", renamed.getLocalProperties().getLocalPath());
    }

    @Test
    public void savedSnippetsAndProxiesBecomeWhatASessionRuns() {
        SnippetDBAdapter snippets = new SnippetDBAdapter(resolver);
        // The true third argument is expected to be read back as close-after-run.
        SnippetDBModel deploy = new SnippetDBModel("deploy", "make deploy", true);
        deploy.setShared(true);
        snippets.add(deploy);
        SnippetDBModel deleted = new SnippetDBModel("old", "make old");
        deleted.setStatus(SyncableModel.STATUS_DELETED);
        snippets.add(deleted);

        // The deleted snippet is left out, so only deploy is listed.
        List<SnippetItem> items = snippets.getAllSnippetItems();
        assertEquals(1, items.size());
        assertEquals("make deploy", items.get(0).getScript());
        assertTrue(items.get(0).isCloseAfterRun());
        assertTrue(items.get(0).isShared());
        // The deleted snippet is fetched with a raw where clause, since the list skips it; made
        // with the two-argument constructor, it reads back with close-after-run off.
        assertFalse(new SnippetItem(snippets.getItemList("title='old'").get(0)).isCloseAfterRun());

        long identityId = new IdentityDBAdapter(resolver).add(new IdentityDBModel("proxyuser", "pw", null, false));
        ProxyDBAdapter proxies = new ProxyDBAdapter(resolver);
        // The type stored as the text "socks4" is expected to map to ProxyType.socks4, and the
        // identity id to the saved identity with its username.
        long proxyId = proxies.add(new ProxyDBModel("socks4", "proxy.example", 1080, identityId));
        Proxy proxy = new Proxy(proxies.getItemByLocalId(proxyId));
        assertEquals(ProxyType.socks4, proxy.getType());
        assertEquals(Long.valueOf(proxyId), proxy.getId());
        assertEquals("proxyuser", proxy.getIdentity().getUsername());
    }
}
