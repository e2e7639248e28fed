package com.server.auditor.ssh.client.sftp.fragments;

import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.names;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.openPicker;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.returnChoice;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.select;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.shows;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.tapRow;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.waitForName;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.valmenex.termius.libtermius.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Job 29 (SFTP browsing and file transfer), from the main window's SFTP screen: a host of the tests' SSH server
 * and the device's storage picked in the two panes, two files sent from the host to the device, a folder made on
 * the host (an empty name refused).
 */
@RunWith(RobolectricTestRunner.class)
public class SftpPanesTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesGoFromAHostToTheDevicesStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path rootA = folder.newFolder("a").toPath();
        byte[] one = "first file\n".getBytes(StandardCharsets.UTF_8);
        byte[] two = "second file, a longer one\n".getBytes(StandardCharsets.UTF_8);
        Files.write(rootA.resolve("one.txt"), one);
        Files.write(rootA.resolve("two.txt"), two);
        File device = new File(app.getFilesDir(), "private");
        device.mkdirs();
        Files.write(device.toPath().resolve("three.txt"), "made on the device\n".getBytes(StandardCharsets.UTF_8));

        try (LocalSshServer a = new LocalSshServer(rootA)) {
            account.signIn("Premium");
            ServiceLocator.getInstance().getSyncServiceHelper().getUserProfile();
            SignedInAccount.runStartedService();
            saveSshHost(a, "host a");
            unlocked();
            SshNavigationDrawerActivity main = MainWindowHost.open();
            SftpFileSystemFragment[] panes = SftpScreen.open(main);

            pickHost(main, panes[0], "host a");
            waitForName(panes[0], "one.txt");
            SftpHostPickerActivity picker = openPicker(main, panes[1], SftpScreen.LOCAL);
            tapRow(picker.findViewById(R.id.open_private_directory), picker.getString(R.string.sftp_local_storage));
            returnChoice(main, picker);
            waitForName(panes[1], "three.txt");

            select(main, panes[0], R.id.send, "one.txt", "two.txt");
            waitFor("both files on the device", () -> names(panes[1]).containsAll(List.of("one.txt", "two.txt")));
            assertArrayEquals(one, Files.readAllBytes(device.toPath().resolve("one.txt")));
            assertArrayEquals(two, Files.readAllBytes(device.toPath().resolve("two.txt")));

            panes[0].requireView().findViewById(R.id.buttonActionMenuHeader).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
            EditText name = newFolder.findViewById(R.id.editTextDialog);
            newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(main.getString(R.string.sftp_error_dialog_empty_folder_name), String.valueOf(name.getError()));
            name.setText("made");
            newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForName(panes[0], "made/");
            assertTrue(Files.isDirectory(rootA.resolve("made")));
        }
    }

    private static void pickHost(SshNavigationDrawerActivity main, SftpFileSystemFragment pane, String alias) throws Exception {
        SftpHostPickerActivity picker = openPicker(main, pane, SftpScreen.HOSTS);
        View pages = picker.findViewById(R.id.sftp_host_picker_container);
        waitFor(alias + " in the picker", () -> shows(pages, alias));
        tapRow(pages, alias);
        returnChoice(main, picker);
        acceptHostKey(RuntimeEnvironment.getApplication());
        // the connection dialog shows the session connected and closes
        openDialog(RuntimeEnvironment.getApplication(), "action_success");
    }
}
