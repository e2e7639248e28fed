package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

/**
 * A host saved on one device goes to the account by the main window's sync (SyncServiceHelper,
 * SyncIntentService) and comes back into a second, empty database by that device's own sync, against the
 * local server of stubs/ (the account's plan, which sync needs, is set on the server by the test); so do
 * a host's port-forwarding rules and knock sequence, tied to the host the second device received.
 */
@RunWith(RobolectricTestRunner.class)
public class FullSyncTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final HostsDBAdapter hosts = new HostsDBAdapter(resolver);
    private final SshConfigDBAdapter sshConfigs = new SshConfigDBAdapter(resolver);
    private final PFRulesDBAdapter rules = new PFRulesDBAdapter(resolver);
    private final PortKnockingDBAdapter knocks = new PortKnockingDBAdapter(resolver);
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signIn("Premium");
    }

    /** The main window's sync: the account's profile, then the vault's bulk sync, as SyncServiceHelper starts it. */
    private void sync() {
        new SyncServiceHelper(RuntimeEnvironment.getApplication()).startProfileAndBulkSync();
        SignedInAccount.runStartedService();
    }

    /** A host saved on this device (with its SSH config), its local id. */
    private long saveHost() {
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(2222);
        long sshConfigId = sshConfigs.add(sshConfig);
        return hosts.add(new HostDBModel("web", "Ubuntu", "web.example", sshConfigId, null, null, null,
                null, "2026-12-10 10:00:00"));
    }

    /** The second device: the same account, nothing stored yet; then its sync. */
    private void syncOnASecondEmptyDevice() {
        knocks.remove(null);
        rules.remove(null);
        hosts.remove(null);
        sshConfigs.remove(null);
        AppSettings.getInstance().getAppPreferences().edit().remove("Last Synced Time for bulk").apply();
        assertTrue(hosts.getItemListWhichNotDeleted().isEmpty());
        sync();
    }

    @Test
    public void hostSavedOnOneDeviceReachesASecondEmptyDevice() {
        sync();
        saveHost();
        sync();

        syncOnASecondEmptyDevice();
        List<HostDBModel> received = hosts.getItemListWhichNotDeleted();
        assertEquals(1, received.size());
        assertEquals("web.example", received.get(0).getAddress());
        assertEquals("web", received.get(0).getTitle());
    }

    @Test
    public void portForwardingRulesAndAKnockSequenceReachASecondDevice() {
        sync();
        long hostId = saveHost();
        rules.add(new RuleDBModel(hostId, "Local Rule", "127.0.0.1", 8080, "127.0.0.1", 80, "web"));
        rules.add(new RuleDBModel(hostId, "Remote Rule", "0.0.0.0", 9000, "127.0.0.1", 22, "ssh back"));
        knocks.add(new PortKnockingDBModel("open ssh", "7000, 8000:TCP, 9000", hostId));
        sync();

        syncOnASecondEmptyDevice();
        long receivedHostId = hosts.getItemListWhichNotDeleted().get(0).getIdInDatabase();
        List<RuleDBModel> receivedRules = rules.getItemListWhichNotDeleted();
        assertEquals(2, receivedRules.size());
        for (RuleDBModel rule : receivedRules) {
            assertEquals(receivedHostId, rule.getHostId());
        }
        assertEquals(Set.of("web", "ssh back"), Set.of(receivedRules.get(0).getLabel(), receivedRules.get(1).getLabel()));
        List<PortKnockingDBModel> receivedKnocks = knocks.getItemListWhichNotDeleted();
        assertEquals(1, receivedKnocks.size());
        assertEquals("7000, 8000:TCP, 9000", receivedKnocks.get(0).getExpression());
        assertEquals(receivedHostId, (long) receivedKnocks.get(0).getHostId());
    }
}
