/*
 * Each test builds one or two `LocalSshServer`s on fresh temporary folders and calls `bothHosts`,
 * which signs in, saves one host per server, opens the main window's SFTP screen and connects its
 * first pane to host a and its second to host b. The tests then drive the panes only through
 * `SftpScreen`'s helpers and the app's dialogs. Every result is checked twice: in the rows the
 * panes list, and in the bytes on disk under the server roots or the app's files folder. Dialogs
 * are read through `inputDialog`, which runs the main looper before it fetches the latest one.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.names;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.openPicker;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.returnChoice;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.rowTexts;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.select;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.selection;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.shows;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.tapItem;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.tapRow;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.waitForName;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.valmenex.termius.libtermius.LocalSshServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

/**
 * SFTP browsing and file transfer, from the main window's SFTP screen: two hosts of the tests' SSH server
 * picked in the two panes and two files sent between them; then the device's storage in the second pane, a file
 * uploaded from it and one downloaded to it; a folder made on a host (an empty name refused); a file on the device
 * renamed and one deleted. The screen's menu's preferences show or hide the hidden files and the file details of
 * both panes; a file's Edit in terminal runs the editor picked on it, and the next selection offers the editors used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SftpPanesTest {
    /**
     * `bothHosts` signs in through this rule's instance, so every test shares the account state it
     * sets up.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();
    /**
     * A new folder per test instance, so each test can create "a" and "b" without clashing with
     * the others.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesGoBetweenHostsAndTheDevicesStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path rootA = folder.newFolder("a").toPath();
        Path rootB = folder.newFolder("b").toPath();
        // a folder of its own on host b: both hosts are 127.0.0.1, and the pane skips a file sent to its own path
        Files.createDirectory(rootB.resolve("in"));
        byte[] one = "first file\n".getBytes(StandardCharsets.UTF_8);
        // The line is 46 ASCII bytes, so the file is 46,000 bytes, and UTF-8 encoding keeps that
        // count.
        byte[] two = "second file, longer than a part of a transfer\n".repeat(1000).getBytes(StandardCharsets.UTF_8);
        byte[] three = "made on the device\n".getBytes(StandardCharsets.UTF_8);
        Files.write(rootA.resolve("one.txt"), one);
        Files.write(rootA.resolve("two.txt"), two);
        // The folder the local pane opens on after the picker's private-directory row is chosen,
        // as the wait for three.txt in the second pane shows.
        Path device = new File(app.getFilesDir(), "private").toPath();
        Files.createDirectories(device);
        Files.write(device.resolve("three.txt"), three);

        // Try-with-resources stops both servers even when an assertion fails inside.
        try (LocalSshServer a = new LocalSshServer(rootA); LocalSshServer b = new LocalSshServer(rootB)) {
            SftpFileSystemFragment[] panes = bothHosts(a, b);
            SshNavigationDrawerActivity main = (SshNavigationDrawerActivity) panes[0].requireActivity();
            // The listings load in the background, so both panes are awaited before any row is
            // read.
            waitForName(panes[0], "one.txt");
            waitForName(panes[1], "in");
            // each pane's host row names the host it lists, by its address
            assertEquals("127.0.0.1", hostRow(panes[0]));
            assertEquals("127.0.0.1", hostRow(panes[1]));
            tapRow(panes[1].requireView().findViewById(R.id.sftp_recyclerView), "in");
            // Once the pane has entered the folder, its listing no longer contains a row named
            // "in".
            waitFor("host b's folder open", () -> !names(panes[1]).contains("in"));
            // Sends go to the folder the other pane shows, so the files land in rootB/in rather
            // than in rootB.
            select(main, panes[0], R.id.send, "one.txt", "two.txt");
            waitFor("both files on host b", () -> names(panes[1]).containsAll(List.of("one.txt", "two.txt")));
            assertArrayEquals(one, Files.readAllBytes(rootB.resolve("in/one.txt")));
            assertArrayEquals(two, Files.readAllBytes(rootB.resolve("in/two.txt")));

            // The LOCAL tab (index 0) of the picker. `returnChoice` below delivers the answer
            // using the request code this call stored.
            SftpHostPickerActivity picker = openPicker(main, panes[1], SftpScreen.LOCAL);
            tapRow(picker.findViewById(R.id.open_private_directory), picker.getString(R.string.sftp_local_storage));
            returnChoice(main, picker);
            waitForName(panes[1], "three.txt");
            assertEquals("localhost", hostRow(panes[1]));
            // The first pane is still at host a's root, so three.txt lands directly in rootA.
            select(main, panes[1], R.id.send, "three.txt");
            waitForName(panes[0], "three.txt");
            assertArrayEquals(three, Files.readAllBytes(rootA.resolve("three.txt")));
            // This time the direction is reversed: the first pane's two.txt goes into the device
            // folder the second pane shows.
            select(main, panes[0], R.id.send, "two.txt");
            waitForName(panes[1], "two.txt");
            assertArrayEquals(two, Files.readAllBytes(device.resolve("two.txt")));

            // the header's New folder button
            MainWindowHost.tapOnScreen(panes[0].requireView().findViewById(R.id.buttonActionMenuHeader));
            // The field is kept so its error can be read after an OK pressed with an empty name.
            EditText name = inputDialog().findViewById(R.id.editTextDialog);
            inputDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // `String.valueOf` turns a null error into "null", so a dialog that did not refuse the
            // name fails here.
            assertEquals(main.getString(R.string.sftp_error_dialog_empty_folder_name), String.valueOf(name.getError()));
            name.setText("made");
            inputDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForName(panes[0], "made");
            // The folder is made in the first pane's current folder, which is host a's root.
            assertTrue(Files.isDirectory(rootA.resolve("made")));

            select(main, panes[1], R.id.rename, "three.txt");
            ((EditText) inputDialog().findViewById(R.id.editTextDialog)).setText("renamed.txt");
            inputDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Both conditions are required, so a listing caught holding the old and the new name
            // does not pass.
            waitFor("three.txt renamed", () -> names(panes[1]).contains("renamed.txt") && !names(panes[1]).contains("three.txt"));
            assertArrayEquals(three, Files.readAllBytes(device.resolve("renamed.txt")));
            select(main, panes[1], R.id.delete, "two.txt");
            // Delete asks for confirmation first; the positive button confirms it.
            inputDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("two.txt deleted", () -> !names(panes[1]).contains("two.txt"));
            assertFalse(Files.exists(device.resolve("two.txt")));
        }
    }

    @Test
    public void thePreferencesShowAndHideHiddenFilesAndDetailsInBothPanes() throws Exception {
        Path rootA = folder.newFolder("a").toPath();
        Path rootB = folder.newFolder("b").toPath();
        // Each root gets a dot file and a one-byte file. The one byte is what the size column
        // shows as "1 B".
        for (Path root : new Path[]{rootA, rootB}) {
            Files.write(root.resolve(".hidden"), new byte[]{1});
            Files.write(root.resolve("shown.txt"), new byte[]{2});
        }
        try (LocalSshServer a = new LocalSshServer(rootA); LocalSshServer b = new LocalSshServer(rootB)) {
            SftpFileSystemFragment[] panes = bothHosts(a, b);
            SshNavigationDrawerActivity main = (SshNavigationDrawerActivity) panes[0].requireActivity();
            // A new install lists dot files, so both panes must show .hidden before the
            // preferences are touched.
            waitFor("the dot files listed", () -> names(panes[0]).contains(".hidden") && names(panes[1]).contains(".hidden"));

            // the menu's Preferences: hidden files unticked, but cancelled, changes nothing
            SftpScreen.tapMenuItem(main, R.id.sftp_preferences);
            ((CheckBox) inputDialog().findViewById(R.id.checkBox_hide_files)).setChecked(false);
            inputDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // as a new install has it, each row shows the listing's permissions, owner, size and date under its name
            String details = "shown.txt|-" + PosixFilePermissions.toString(Files.getPosixFilePermissions(rootA.resolve("shown.txt")))
                    + "|1 " + Files.getOwner(rootA.resolve("shown.txt")).getName() + " ";
            // The row's texts are passed as the failure message, so a mismatch shows what the row
            // held.
            assertTrue(rowTexts(panes[0], "shown.txt"), rowTexts(panes[0], "shown.txt").startsWith(details));
            // `split` drops trailing empty strings, so this counts the row's five non-empty texts.
            assertEquals(5, rowTexts(panes[1], "shown.txt").split("\\|").length);
            assertTrue(rowTexts(panes[1], "shown.txt").contains("|1 B|"));
            // unticked and confirmed: both panes leave the dot files and the details out; ticked again: they show them
            for (boolean show : new boolean[]{false, true}) {
                SftpScreen.tapMenuItem(main, R.id.sftp_preferences);
                CheckBox hidden = inputDialog().findViewById(R.id.checkBox_hide_files);
                CheckBox info = inputDialog().findViewById(R.id.checkBox_hide_info);
                // The dialog must open with both boxes the opposite of `show`: ticked as installed
                // on the first pass, unticked after the first OK on the second.
                assertEquals(!show, hidden.isChecked());
                assertEquals(!show, info.isChecked());
                hidden.setChecked(show);
                info.setChecked(show);
                inputDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The condition on shown.txt keeps a pane that is still reloading, briefly empty,
                // from passing as "dot files left out".
                waitFor("the dot files " + (show ? "listed" : "left out"), () -> names(panes[0]).contains(".hidden") == show
                        && names(panes[1]).contains(".hidden") == show && names(panes[1]).contains("shown.txt"));
                for (SftpFileSystemFragment pane : panes) {
                    assertEquals(show, rowTexts(pane, "shown.txt").startsWith(details));
                    // With details off, the row's only text is its name, so the joined texts end
                    // right after it.
                    assertEquals(!show, rowTexts(pane, "shown.txt").equals("shown.txt|"));
                }
            }
        }
    }

    @Test
    public void editInTerminalRunsThePickedEditorOnTheFileAndOffersItAgain() throws Exception {
        Path root = folder.newFolder("a").toPath();
        Files.write(root.resolve("one.txt"), "first\n".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("two.txt"), "second\n".getBytes(StandardCharsets.UTF_8));
        // Host b's root stays empty; `bothHosts` needs a second server even though only the first
        // pane is used here.
        try (LocalSshServer a = new LocalSshServer(root); LocalSshServer b = new LocalSshServer(folder.newFolder("b").toPath())) {
            SftpFileSystemFragment pane = bothHosts(a, b)[0];
            SshNavigationDrawerActivity main = (SshNavigationDrawerActivity) pane.requireActivity();
            waitForName(pane, "two.txt");

            // Edit in terminal: the editor dialog; a custom editor left empty is refused, one typed runs on the file
            tapItem(selection(main, pane, "one.txt"), R.id.edit_in_terminal);
            // The dialog is held so the refused and the accepted OK go to the same dialog.
            AlertDialog editors = inputDialog();
            editors.findViewById(R.id.button_custom_editor).performClick();
            EditText custom = editors.findViewById(R.id.edit_text_custom_editor);
            editors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Field can't be empty!", String.valueOf(custom.getError()));
            custom.setText("sed -i 1s/^/edited-/");
            editors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the custom editor's change", () -> read(root.resolve("one.txt")).equals("edited-first\n"));

            // vi, picked for the other file, opens a terminal on the host
            tapItem(selection(main, pane, "two.txt"), R.id.edit_in_terminal);
            // OK with the dialog's default choice, which is vi according to the comment above.
            inputDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // vi needs a terminal, so the test checks only that a `TerminalActivity` was started
            // and does not read two.txt.
            startedActivity(RuntimeEnvironment.getApplication(), TerminalActivity.class);

            // the next selection offers both editors used; Edit with the custom one runs it on that file
            Menu next = selection(main, pane, "two.txt");
            assertTrue(next.findItem(R.id.edit_with_1st_editor).isVisible());
            // vi, used last, is in the first slot and sed in the second. Both titles end with a
            // space.
            assertEquals("Edit with vi ", next.findItem(R.id.edit_with_1st_editor).getTitle().toString());
            assertEquals("Edit with sed -i 1s/^/edited-/ ", next.findItem(R.id.edit_with_2nd_editor).getTitle().toString());
            tapItem(next, R.id.edit_with_2nd_editor);
            // The remembered sed command runs on two.txt: "second\n" becomes "edited-second\n".
            waitFor("the second file edited", () -> read(root.resolve("two.txt")).equals("edited-second\n"));
        }
    }

    // Host a in the SFTP screen's first pane and host b in its second, picked from the main window.
    private SftpFileSystemFragment[] bothHosts(LocalSshServer a, LocalSshServer b) throws Exception {
        account.signIn("Premium");
        ServiceLocator.getInstance().getSyncServiceHelper().getUserProfile();
        SignedInAccount.runStartedService();
        // These aliases are the row texts `pickHost` looks for in the picker.
        saveSshHost(a, "host a");
        saveSshHost(b, "host b");
        unlocked();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        // Index 0 is the first pane and index 1 the second.
        SftpFileSystemFragment[] panes = SftpScreen.open(main);
        // The picks run one after the other because `SftpScreen` keeps only the latest picker's
        // request code.
        pickHost(main, panes[0], "host a");
        pickHost(main, panes[1], "host b");
        return panes;
    }

    private static String read(Path file) {
        try {
            // Any `IOException` becomes an `AssertionError` carrying the cause, so the `waitFor`
            // conditions can call this without a checked exception.
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String hostRow(SftpFileSystemFragment pane) {
        // The text of the pane's host text view.
        return MainWindowHost.onScreen((TextView) pane.requireView().findViewById(R.id.hostTextView)).getText().toString();
    }

    private static AlertDialog inputDialog() {
        // Running the looper first lets dialogs whose display was only posted appear, so the
        // latest dialog is the one just requested.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pickHost(SshNavigationDrawerActivity main, SftpFileSystemFragment pane, String alias) throws Exception {
        // Opens the picker on the HOSTS tab (index 1).
        SftpHostPickerActivity picker = openPicker(main, pane, SftpScreen.HOSTS);
        View pages = picker.findViewById(R.id.sftp_host_picker_container);
        // Saved hosts reach the picker's pages asynchronously, so the alias is awaited before it
        // is tapped.
        waitFor(alias + " in the picker", () -> shows(pages, alias));
        tapRow(pages, alias);
        returnChoice(main, picker);
        // Each host's key is accepted when asked, before the connection dialog is awaited.
        acceptHostKey(RuntimeEnvironment.getApplication());
        // the connection dialog shows the session connected and closes
        openDialog(RuntimeEnvironment.getApplication(), "action_success");
    }
}
