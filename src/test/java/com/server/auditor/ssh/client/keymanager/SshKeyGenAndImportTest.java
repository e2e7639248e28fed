package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 21 (SSH keys): a key made by the key generator screen (opened from the keychain's floating
 * menu) is saved and listed in the keychain, its editor shares the public key as a file through the
 * app's FileProvider, and the same private key opened as a file (the key screen's ACTION_VIEW path
 * through KeyFileImporter) is saved as a second key of the type read from it.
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
    public void generatedKeyIsSavedSharedAndItsFileImportsAsASecondKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSection(main, R.id.keychains_nav_item);
        MainWindowHost.tapFloatingMenuButton(main, "Generate key");
        Intent generate = shadowOf(app).getNextStartedActivity();
        assertEquals(SshKeyGenActivity.class.getName(), generate.getComponent().getClassName());
        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class, generate).setup().get();
        ((EditText) generator.findViewById(R.id.title_gen_key)).setText("laptop");
        shadowOf(generator).clickMenuItem(R.id.generate);

        List<SshKeyDBModel> keys = waitForKeys(1);
        assertEquals(1, keys.size());
        SshKeyDBModel generated = keys.get(0);
        assertEquals("laptop", generated.getLabel());
        assertEquals("ED25519", generated.getKeyType());
        assertTrue(generated.getPrivateKey().startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
        assertTrue(generated.getPublicKey().startsWith("ssh-ed25519 "));

        // the keychain lists the key; a tap opens its editor, whose share item sends the public key as a file
        RecyclerView list = MainWindowHost.shown(main).requireView().findViewById(R.id.recycler_view);
        HostGroupsBaseFragmentTest.row(list, "laptop").findViewById(R.id.clickable_layout).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, edit).setup().get();
        assertEquals("laptop", ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.export_via_email);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://com.server.auditor.ssh.client.fileprovider/share/laptop.pub", shared.toString());
        assertEquals(generated.getPublicKey(), new String(Files.readAllBytes(
                new File(app.getFilesDir(), "share/laptop.pub").toPath()), StandardCharsets.UTF_8));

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
        shadowOf(importer).clickMenuItem(R.id.save_key);

        keys = waitForKeys(2);
        assertEquals(2, keys.size());
        SshKeyDBModel imported = keys.get(1);
        assertEquals("imported", imported.getLabel());
        assertEquals(generated.getPrivateKey().trim(), imported.getPrivateKey());
        assertEquals("ED25519", imported.getKeyType());
    }
}
