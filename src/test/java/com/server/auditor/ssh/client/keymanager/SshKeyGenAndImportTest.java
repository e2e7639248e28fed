package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 21 (SSH keys): a key made by the key generator screen is saved in the keychain, and the same
 * private key opened as a file (the key screen's ACTION_VIEW path through KeyFileImporter) is saved
 * as a second key of the type read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SshKeyGenAndImportTest {

    /** Runs the main looper until the background work has written the keys (or 10 s passed). */
    private static List<SshKeyDBModel> waitForKeys(int count) throws InterruptedException {
        List<SshKeyDBModel> keys = new ArrayList<>();
        for (int i = 0; i < 200 && keys.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            keys = ServiceLocator.getInstance().getSshKeyDb().getItemListWhichNotDeleted();
            Thread.sleep(50);
        }
        return keys;
    }

    @Test
    public void generatedKeyIsSavedAndItsFileImportsAsASecondKey() throws Exception {
        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class).setup().get();
        ((EditText) generator.findViewById(R.id.title_gen_key)).setText("laptop");
        generator.onOptionsItemSelected(new RoboMenuItem(R.id.generate));

        List<SshKeyDBModel> keys = waitForKeys(1);
        assertEquals(1, keys.size());
        SshKeyDBModel generated = keys.get(0);
        assertEquals("laptop", generated.getLabel());
        assertEquals("ED25519", generated.getKeyType());
        assertTrue(generated.getPrivateKey().startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
        assertTrue(generated.getPublicKey().startsWith("ssh-ed25519 "));

        File keyFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id_laptop");
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            out.write(generated.getPrivateKey().getBytes(StandardCharsets.UTF_8));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(keyFile));
        SshKeyManagerChangeActivity importer =
                Robolectric.buildActivity(SshKeyManagerChangeActivity.class, open).setup().get();
        assertEquals(keyFile.getPath(),
                ((EditText) importer.findViewById(R.id.editForTitleOfPublicKey)).getText().toString());
        ((EditText) importer.findViewById(R.id.editForTitleOfPublicKey)).setText("imported");
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.save_key));

        keys = waitForKeys(2);
        assertEquals(2, keys.size());
        SshKeyDBModel imported = keys.get(1);
        assertEquals("imported", imported.getLabel());
        assertEquals(generated.getPrivateKey().trim(), imported.getPrivateKey());
        assertEquals("ED25519", imported.getKeyType());
    }
}
