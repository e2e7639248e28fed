package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Issue 10: a host saved on one device goes to the account by the main window's sync (SyncServiceHelper,
 * SyncIntentService) and comes back into a second, empty database by that device's own sync, against the
 * local server of stubs/ (the account's plan, which sync needs, is set on the server by the test).
 */
@RunWith(RobolectricTestRunner.class)
public class FullSyncTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final HostsDBAdapter hosts = new HostsDBAdapter(resolver);
    private final SshConfigDBAdapter sshConfigs = new SshConfigDBAdapter(resolver);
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

    @Test
    public void hostSavedOnOneDeviceReachesASecondEmptyDevice() {
        sync();
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(2222);
        long sshConfigId = sshConfigs.add(sshConfig);
        hosts.add(new HostDBModel("web", "Ubuntu", "web.example", sshConfigId, null, null, null,
                null, "2026-12-10 10:00:00"));
        sync();

        // The second device: the same account, nothing stored yet.
        hosts.remove(null);
        sshConfigs.remove(null);
        AppSettings.getInstance().getAppPreferences().edit().remove("Last Synced Time for bulk").apply();
        assertTrue(hosts.getItemListWhichNotDeleted().isEmpty());
        sync();

        List<HostDBModel> received = hosts.getItemListWhichNotDeleted();
        assertEquals(1, received.size());
        assertEquals("web.example", received.get(0).getAddress());
        assertEquals("web", received.get(0).getTitle());
    }
}
