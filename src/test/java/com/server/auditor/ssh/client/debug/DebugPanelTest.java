package com.server.auditor.ssh.client.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 45 (debug panel): its "was shared" toggle is kept, so the panel opened again shows it on, and
 * its remove button clears the flag and turns the toggle off.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    private static CheckBox openPanel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DebugPanelFragment panel = new DebugPanelFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return panel.requireView().findViewById(R.id.was_groups_shared);
    }

    @Test
    public void wasSharedToggleIsKeptAndTheRemoveButtonClearsIt() {
        CheckBox wasShared = openPanel();
        assertFalse(wasShared.isChecked());
        wasShared.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CheckBox reopened = openPanel();
        assertTrue("the panel shows the stored flag", reopened.isChecked());
        assertTrue(AppSettings.getInstance().getInsensitiveKeyValueRepository().getBoolean("was_data_shared", false));

        ((View) reopened.getParent()).findViewById(R.id.remove_was_shared_flag_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reopened.isChecked());
        assertFalse(AppSettings.getInstance().getInsensitiveKeyValueRepository().contains("was_data_shared"));
    }
}
