package com.server.auditor.ssh.client.identity;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.TrialPlanProvider;
import com.server.auditor.ssh.client.fragments.sshkeys.EditSshMultiKey;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.multikey.MultiKeyContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "team keys": a team multi-key that the sync brings (kept by the REST stand-in with its content as the
 * team's app sealed it) is listed by the main window's keychain next to two personal keys, and a tap opens
 * the team's public keys screen; a multi-key that the team key cannot open is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class KeychainTeamKeyTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void aSyncedTeamMultiKeyIsListedAndOpensTheTeamPublicKeys() throws Exception {
        account.signInWithKeysAndSync("Team", "Ops");
        // the team's multi-key as the team's app sealed it (with the team key made at the sign-in), and one no key opens
        String sealed = new TrialPlanProvider(new EncryptionHelper())
                .encrypt(AppServices.INSTANCE.gson().toJson(new MultiKeyContent("Ops", "deploy")));
        account.server.addMultiKey(SignedInAccount.TOKEN, sealed, true);
        account.server.addMultiKey(SignedInAccount.TOKEN, "bm90IHNlYWxlZA==", true);
        account.syncProfileAndVault();
        ServiceLocator.getInstance().getSshKeyDb().add(new SshKeyDBModel("laptop", null, "PRIVATE", "ssh-ed25519 AAAA"));
        ServiceLocator.getInstance().getSshKeyDb().add(new SshKeyDBModel("backup", null, "PRIVATE", "ssh-ed25519 BBBB"));

        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSection(main, R.id.keychains_nav_item);
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        MainWindowHost.tap(list, "Multikey: Ops");
        // the multi-key the team key cannot open is not there
        assertEquals("Keys|laptop|Key: null|backup|Key: null|Multikey: Ops|deploy|", texts(list));

        // the team's public keys, by member and device, as the server lists them
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof EditSshMultiKey);
        View keys = shown(main).requireView().findViewById(R.id.keys_recycler);
        assertTrue(SignedInAccount.idleMainLooperUntil(keys::isShown));
        assertEquals("user@example.com (me)|0|", texts(keys));
    }
}
