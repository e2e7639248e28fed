/*
 * Drives the main window under Robolectric through the keychain's identity flow, checking each
 * result on screen or in the database. The flow creates identities from the floating menu,
 * attaches a key to one, lists them, keeps a repeated title only on confirmation, deletes by
 * long-press selection and reopens an identity in its editor. The helpers work on whichever
 * fragment MainWindowHost.shown returns at that moment. Each action that posts work is followed by
 * idling the main looper, so the next check sees the settled screen. The single test is one
 * ordered scenario in which each step depends on the lists and rows the step before it left.
 */
package com.server.auditor.ssh.client.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tapOnScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.typeOnScreen;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Identities: identities added from the main window's keychain (its floating menu), one
 * with a key picked in the editor's key row, are saved, listed by the keychain, and open in their
 * editor when tapped, and a long-pressed one is deleted, as are two keys picked together; a second identity
 * of the same title is saved only when the user confirms it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IdentityCreateAndSelectTest {

    /**
     * Reads a field of the fragment shown right now, so it works only while that fragment's view
     * holds an EditText with this id; otherwise the cast or the null view makes it throw.
     */
    private static String text(SshNavigationDrawerActivity main, int fieldId) {
        return ((EditText) shown(main).requireView().findViewById(fieldId)).getText().toString();
    }

    /**
     * Opens a new identity editor from the floating menu, fills title, username and a fixed
     * password, then saves. The caller must be on a screen whose floating menu offers New
     * identity, and the final idle lets the save and the return to the list finish before the
     * caller looks.
     */
    private static void addIdentity(SshNavigationDrawerActivity main, String title, String username) {
        MainWindowHost.tapFloatingMenuButton(main, "New identity");
        assertTrue(shown(main) instanceof CreateIdentityFragment);
        typeOnScreen(main, R.id.title_edit_text, title);
        typeOnScreen(main, R.id.username_edit_text, username);
        typeOnScreen(main, R.id.password_edit_text, "s3cret");
        // Save is an options menu item, so it is clicked through the activity's shadow rather than
        // through a view.
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list shown in the main window that has this title. */
    private static void tapRow(SshNavigationDrawerActivity main, String title) {
        // Finds the row by its title with the shared list helper and clicks that row's
        // clickable_layout child.
        HostGroupsBaseFragmentTest.row(shown(main).requireView().findViewById(R.id.recycler_view), title)
                .findViewById(R.id.clickable_layout).performClick();
        // Lets the click's navigation or selection change settle before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void identityAddedFromTheKeychainIsListedAndOpensInItsEditor() {
        // The key is stored before the window opens, so the keychain and the key picker both offer
        // it; its id is kept to check the identity's link further down.
        long keyId = ServiceLocator.getInstance().getSshKeyDb()
                .add(new SshKeyDBModel("laptop", null, "PRIVATE", "ssh-ed25519 AAAA"));
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSection(main, R.id.keychains_nav_item);
        // The message argument prints the shown fragment if the keychain section opened something
        // else.
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof BaseSelectFragment);

        // the identity editor's key row (no identity row: an identity holds no other identity)
        MainWindowHost.tapFloatingMenuButton(main, "New identity");
        // The attach-identity row is hidden in this editor, so a key is the only thing that can be
        // attached.
        assertFalse(shown(main).requireView().findViewById(R.id.attach_identity_button).isShown());
        tapOnScreen(shown(main).requireView().findViewById(R.id.attach_key_button));
        assertTrue(shown(main) instanceof SelectKeyFragment);
        // Picking the key returns to the editor with the key attached; unlike addIdentity, no
        // password is typed here.
        tapRow(main, "laptop");
        assertTrue(shown(main) instanceof CreateIdentityFragment);
        typeOnScreen(main, R.id.title_edit_text, "Deploy");
        typeOnScreen(main, R.id.username_edit_text, "deploy");
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();

        addIdentity(main, "Backup", "backup");
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        // Headers and items come in one list: the identities in the order saved, then the keys.
        assertEquals(List.of("Identities", "Deploy", "Backup", "Keys", "laptop"), HostGroupsBaseFragmentTest.shownTitles(list));
        // Index 0 is taken to be Deploy, the only identity given the key.
        assertEquals(Long.valueOf(keyId), ServiceLocator.getInstance().getIdentityDb()
                .getItemListWhichNotDeleted().get(0).getSshKeyId());

        // the same title again: saved only when confirmed
        addIdentity(main, "Deploy", "other");
        // Saving a title that already exists raises a confirmation dialog instead of saving.
        AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining and then pressing back leaves the editor unsaved, so the count stays at 2.
        repeat.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        List<IdentityDBModel> saved = ServiceLocator.getInstance().getIdentityDb().getItemListWhichNotDeleted();
        assertEquals(2, saved.size());

        // a long press selects an identity; the selection mode deletes it
        HostGroupsBaseFragmentTest.row(shown(main).requireView().findViewById(R.id.recycler_view), "Backup")
                .findViewById(R.id.clickable_layout).performLongClick();
        ((BaseSelectFragment) shown(main)).actionModeHelper.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only Backup is gone; Deploy and the key remain.
        assertEquals(List.of("Identities", "Deploy", "Keys", "laptop"),
                HostGroupsBaseFragmentTest.shownTitles(shown(main).requireView().findViewById(R.id.recycler_view)));

        // two keys picked in the selection mode are both deleted
        ServiceLocator.getInstance().getSshKeyDb().add(new SshKeyDBModel("ci", null, "PRIVATE", "ssh-ed25519 BBBB"));
        ServiceLocator.getInstance().getSshKeyDb().add(new SshKeyDBModel("web", null, "PRIVATE", "ssh-ed25519 CCCC"));
        // Switching to hosts and back rebuilds the keychain, so ci and web appear.
        MainWindowHost.openSection(main, R.id.hosts_nav_item);
        MainWindowHost.openSection(main, R.id.keychains_nav_item);
        HostGroupsBaseFragmentTest.row(shown(main).requireView().findViewById(R.id.recycler_view), "ci")
                .findViewById(R.id.clickable_layout).performLongClick();
        // With the selection mode started by the long press on ci, this tap adds web to the
        // selection instead of opening it, so the delete removes both.
        tapRow(main, "web");
        ((BaseSelectFragment) shown(main)).actionModeHelper.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Both new keys are gone, and laptop, which was not selected, stays.
        assertEquals(List.of("Identities", "Deploy", "Keys", "laptop"),
                HostGroupsBaseFragmentTest.shownTitles(shown(main).requireView().findViewById(R.id.recycler_view)));

        // Outside the selection mode a tap opens Deploy in its editor, filled with its saved title
        // and username.
        tapRow(main, "Deploy");
        assertTrue(shown(main) instanceof CreateIdentityFragment);
        assertEquals("Deploy", text(main, R.id.title_edit_text));
        assertEquals("deploy", text(main, R.id.username_edit_text));
    }
}
