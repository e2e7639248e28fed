/*
 * Drives NumberInputDialog through the AlertDialog it shows. The field is filled with each input
 * and the positive button is clicked. Three things then tell what happened: the field's error, the
 * change listener's record and whether the dialog is still showing. Rejected inputs keep the
 * dialog open with nothing recorded, while the accepted one closes it and records its value once.
 */
package com.server.auditor.ssh.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.preference.Preference;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The settings' number dialog keeps a value only when the field's rules (FieldValidator) all pass. */
@RunWith(RobolectricTestRunner.class)
public class NumberInputDialogTest {

    @Test
    public void numberIsKeptOnlyWhenItIsGivenWellFormedAndInRange() {
        // The theme is set on the activity before the dialog is built from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.TermiusDark);
        Preference preference = new Preference(activity);
        preference.setKey("number_input_dialog_test");
        preference.setTitle("Keep alive");
        List<Object> kept = new ArrayList<>();
        // The bounds are 10 to 300 and the starting value is 60, which is why the field first
        // reads "60".
        NumberInputDialog numberDialog = new NumberInputDialog(activity, preference, R.string.ok, 10, 300, 60);
        // Every accepted value is appended here, so an empty list after a click means the input
        // was rejected.
        numberDialog.setOnChangeListener((changed, value) -> kept.add(value));
        numberDialog.showDialog();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = dialog.findViewById(ViewIds.editTextPreference);
        assertEquals("60", field.getText().toString());

        // Each row pairs an input with its expected error: empty, not a number ("6o" holds a
        // letter), one above the upper bound and one below the lower bound.
        String[][] rejected = {
                {"", activity.getString(R.string.settings_empty_field_validation)},
                {"6o", activity.getString(R.string.error_incorrect_format)},
                {"301", activity.getString(R.string.error_out_of_range, 10, 300)},
                {"9", activity.getString(R.string.error_out_of_range, 10, 300)},
        };
        for (String[] input : rejected) {
            field.setText(input[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The input serves as the failure message. String.valueOf turns a missing error into
            // "null", so an input that raises no error fails the comparison.
            assertEquals(input[0], input[1], String.valueOf(field.getError()));
            assertTrue(kept.isEmpty());
            assertTrue(dialog.isShowing());
        }

        // 300 equals the upper bound, so the range includes its ends.
        field.setText("300");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted, such as the dismissal, before the field and the
        // dialog are checked.
        ShadowLooper.idleMainLooper();
        assertNull(field.getError());
        // The value arrives as the string "300", exactly once.
        assertEquals(List.of("300"), kept);
        assertFalse(dialog.isShowing());
    }
}
