package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The connection history: a session opened on this device is written as a history row and listed
 * back as a connection to the same place (kind, user, address, port), which opens as it was made.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHistoryTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final LastConnectionDBAdapter history = new LastConnectionDBAdapter(resolver);
    private final HistoryApiAdapter historyApi =
            new HistoryApiAdapter(new LastConnectionCacheDBAdapter(resolver), history);

    private ActiveConnection session(String user, int port) {
        SshProperties ssh = new SshProperties(port, null, null, "UTF-8",
                new Identity(user, "secret", null, false), false, null);
        return new ActiveConnection(new Host("web.example", "web", ssh));
    }

    @Test
    public void aSessionMadeIsListedAsAConnectionToTheSamePlace() {
        history.add(new LastConnectionDbModel(session("alice", 2222)));

        List<UsedHost> used = ConnectionHistoryHelper.toUsedHosts(historyApi.getItemListWhichNotDeleted());

        assertEquals(1, used.size());
        UsedHost entry = used.get(0);
        assertEquals(ConnectionType.ssh, entry.getType());
        assertEquals("ssh://alice@web.example:2222", entry.getUri().toString());
        assertEquals("web", entry.getAlias());
        // a history row names no saved host and was never synced
        assertNull(entry.getHostId());
        assertNull(entry.getRemoteId());
        // the password is not written to the history
        assertNull(entry.getSshProperties().getPassword());
    }

    @Test
    public void twoRowsOfTheSamePlaceAreEqualAndAnotherUserIsNot() {
        history.add(new LastConnectionDbModel(session("alice", 2222)));
        history.add(new LastConnectionDbModel(session("alice", 2222)));
        history.add(new LastConnectionDbModel(session("bob", 2222)));

        List<UsedHost> used = ConnectionHistoryHelper.toUsedHosts(historyApi.getItemListWhichNotDeleted());

        assertTrue(used.get(0).equals(used.get(1)));
        assertEquals(used.get(0).hashCode(), used.get(1).hashCode());
        assertTrue(!used.get(0).equals(used.get(2)));
    }
}
