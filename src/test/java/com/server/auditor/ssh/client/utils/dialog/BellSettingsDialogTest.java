/*
 * Checks that the bell settings dialog opens with its three checked items taken from the stored
 * preferences, and that the positive button passes the current three choices to the listener. The
 * preferences are written first, the dialog is shown, the main looper is idled, one item is
 * clicked, and then the listener's report is compared.
 */
package com.server.auditor.ssh.client.utils.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terminal settings' bell dialog: starts from the stored choices, OK hands the changed ones over. */
@RunWith(RobolectricTestRunner.class)
public class BellSettingsDialogTest {

    @Test
    public void startsFromStoredChoicesAndOkReportsTheChangedOnes() {
        // The stored values true, false and true are what list positions 0, 1 and 2 must show.
        // commit writes them synchronously, so they are in place before buildDialog runs.
        AppSettings.getInstance().getPreferences().edit()
                .putBoolean("bell_settings", true)
                .putBoolean("bell_vibration", false)
                .putBoolean("bell_sound", true)
                .commit();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The lambda can only capture effectively final locals, so it stores the values in this
        // one-slot holder. The slot stays null if the listener is never called.
        final boolean[][] reported = new boolean[1][];
        BellSettingsDialog bellDialog = new BellSettingsDialog(activity);
        bellDialog.setListener((enabled, vibration, sound) -> reported[0] = new boolean[]{enabled, vibration, sound});

        AlertDialog dialog = bellDialog.buildDialog();
        dialog.show();
        // Idling runs the work that show() queued, so the list is filled before its checked states
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.getListView();
        assertEquals(true, list.isItemChecked(0));
        assertEquals(false, list.isItemChecked(1));
        assertEquals(true, list.isItemChecked(2));

        // Clicking position 2 turns sound from true to false. With the other two untouched, the
        // expected report is true, false, false.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler and the listener must run before the report is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new boolean[]{true, false, false}, reported[0]);
    }
}
