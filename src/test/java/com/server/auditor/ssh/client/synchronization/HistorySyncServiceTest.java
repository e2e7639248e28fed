package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A connection made on one device goes to the account's history by HistorySyncService (started
 * as a closed session starts it, SyncServiceHelper.startHistorySend) and reaches a second, empty device
 * by that device's history sync (as the history screen starts it, startHistorySync).
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncServiceTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
    }

    @Test
    public void aConnectionMadeOnOneDeviceReachesASecondEmptyDevice() {
        SshProperties ssh = new SshProperties(2222, null, null, "UTF-8",
                new Identity("alice", "secret", null, false), false, null);
        HistoryApiAdapter history = ServiceLocator.getInstance().getHistoryApi();
        history.postItem(new LastConnectionDbModel(new ActiveConnection(new Host("web.example", "web", ssh))));

        ServiceLocator.getInstance().getSyncServiceHelper().startHistorySend();
        SignedInAccount.runStartedService();
        // Sent: the row of this device is gone.
        assertTrue(history.getItemListWhichNotDeleted().isEmpty());

        // The second device: the same account, no history yet; its history screen loads the first page.
        ServiceLocator.getInstance().getSyncServiceHelper().startHistorySync(null, null);
        SignedInAccount.runStartedService();

        List<LastConnectionDbModel> received = history.getItemListWhichNotDeleted();
        assertEquals(1, received.size());
        assertEquals("web.example", received.get(0).getHost());
        assertEquals("alice", received.get(0).getUserName());
        assertEquals(Integer.valueOf(2222), received.get(0).getPort());
    }
}
