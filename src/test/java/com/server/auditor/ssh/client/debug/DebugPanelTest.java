/*
 * Drives the debug panel fragment inside a bare AppCompatActivity and checks what it does through
 * AppSettings and through the main window's notifications. openPanel adds a new panel each time
 * and drains the main looper before it looks up the check box, so calling it a second time shows
 * what the panel reads back from stored state. SignedInAccount is a JUnit rule that provides the
 * account. forgetRooted resets a static flag after each test, because that flag outlives the
 * activity.
 */
package com.server.auditor.ssh.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Debug panel: its "was shared" toggle is kept, so the panel opened again shows it on, and
 * its remove button clears the flag and turns the toggle off; its rooted switch brings the rooted-device
 * warning to the main window's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    /**
     * Every call builds a new activity and a new fragment, and returns the "was shared" check box
     * from the panel's view.
     */
    private static CheckBox openPanel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DebugPanelFragment panel = new DebugPanelFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, panel).commitNow();
        // Running the queued main-thread work lets the fragment finish setting up before its view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return panel.requireView().findViewById(R.id.was_groups_shared);
    }

    @Rule
    public final SignedInAccount account = new SignedInAccount();

    // The rooted flag lives as long as the process: the next test's starts without it.
    @After
    public void forgetRooted() throws ReflectiveOperationException {
        // The flag is a private static field, so it is reset by reflection; setBoolean with a null
        // target writes the static value.
        Field rooted = TermiusApplication.class.getDeclaredField("rooted");
        rooted.setAccessible(true);
        rooted.setBoolean(null, false);
    }

    @Test
    public void theRootedSwitchBringsTheRootedDeviceWarningToTheNotifications() throws Exception {
        // Signs in and syncs with the "Premium" argument before the panel opens, so that the main
        // window opened later belongs to a signed-in account.
        account.signInWithKeysAndSync("Premium", null);
        CheckBox wasShared = openPanel();
        // The rooted switch is looked up from the root view, because the check box is only used to
        // reach the panel.
        wasShared.getRootView().findViewById(R.id.set_rooted).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Opens the main window and then its notifications, passing 1, and takes the row at
        // position 0, where the rooted warning is expected.
        RecyclerView list = MainWindowHost.openNotifications(MainWindowHost.open(), 1);
        View warning = list.findViewHolderForAdapterPosition(0).itemView;
        // The row's second child is the text view that holds the warning's text.
        assertEquals(warning.getContext().getString(R.string.notifications_rooted_device),
                ((TextView) ((ViewGroup) warning).getChildAt(1)).getText().toString());
    }

    @Test
    public void wasSharedToggleIsKeptAndTheRemoveButtonClearsIt() {
        CheckBox wasShared = openPanel();
        assertFalse(wasShared.isChecked());
        // The click stores the flag, and the looper is drained so the write is done before the
        // panel is built again.
        wasShared.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CheckBox reopened = openPanel();
        assertTrue("the panel shows the stored flag", reopened.isChecked());
        assertTrue(AppSettings.getInstance().getInsensitiveKeyValueRepository().getBoolean("was_data_shared", false));

        ((View) reopened.getParent()).findViewById(R.id.remove_was_shared_flag_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Remove both unticks the toggle and deletes the key outright, rather than storing false
        // under it.
        assertFalse(reopened.isChecked());
        assertFalse(AppSettings.getInstance().getInsensitiveKeyValueRepository().contains("was_data_shared"));
    }
}
