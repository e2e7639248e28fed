/*
 * Covers settings reached from the main window's settings screen. Each test opens a fresh main
 * window with MainWindowHost and chooses list-preference values through MainWindowHost.choose.
 * What a choice stores is then checked by a reader other than the screen that set it: a
 * TerminalSettings built on the app's shared preferences, a reopened settings screen, the
 * FLAG_SECURE bit of the host editor's window, or the list in ManageShortcutsActivity. The helpers
 * hostEditorIsSecure and item turn a UI state into a value the tests can compare.
 */
package com.server.auditor.ssh.client.settings.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.ManageShortcutsActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.server.auditor.ssh.client.shortcuts.CreateShortcutsDialogFragment;
import com.server.auditor.ssh.client.terminal.settings.TerminalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: the terminal emulation picked in the main window's settings screen is the one
 * the terminal's settings read for the next session; a volume-key gesture; the extra-keys row's shortcut sets.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSettingsChangeTest {

    @Test
    public void emulationPickedInSettingsIsWhatTheTerminalSettingsRead() {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        FingerprintHelper screen = MainWindowHost.openSettings(main);

        // The preference is found by the same string resource key that the settings screen
        // registers it under.
        ListPreference emulation = screen.findPreference(main.getString(R.string.settings_key_emulation_type));
        MainWindowHost.choose(emulation, "vt100");

        assertEquals("vt100", emulation.getSummary().toString());
        // The screen size is given: Robolectric's fonts measure no height to derive it from.
        TerminalSettings terminal = new TerminalSettings(AppSettings.getInstance().getSharedPreferences(),
                main.getAssets(), null, 1080, 1920, 80, 24, main.getResources().getDisplayMetrics().scaledDensity);
        // getEmulationKey reads the value that the settings screen stored in the shared
        // preferences passed to the constructor.
        assertEquals("vt100", terminal.getEmulationKey());
    }

    @Test
    public void volumeKeyGestureIsSetAndReadBack() {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        // findIndexOfValue returns -1 when a value is not among the list's entries.
        ListPreference volumeUp = MainWindowHost.openSettings(main).findPreference(main.getString(R.string.settings_key_volume_up));
        // a free account is not offered the terminal tab actions
        assertEquals(-1, volumeUp.findIndexOfValue("Next Terminal Tab"));

        MainWindowHost.choose(volumeUp, "^C");
        assertEquals("^C", volumeUp.getSummary().toString());

        // A second main window and settings screen read the stored choice back, so it outlived the
        // first screen; volume down, never chosen, still reads Disabled.
        SshNavigationDrawerActivity reopened = MainWindowHost.open();
        FingerprintHelper settings = MainWindowHost.openSettings(reopened);
        assertEquals("^C", settings.findPreference(main.getString(R.string.settings_key_volume_up)).getSummary().toString());
        assertEquals("Disabled", settings.findPreference(main.getString(R.string.settings_key_volume_down)).getSummary().toString());
    }

    /** The host editor opened from a new main window's floating menu; whether its window is kept out of screenshots. */
    private static boolean hostEditorIsSecure() {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        // The mask isolates the single FLAG_SECURE bit of the main window's attributes once the
        // editor has been opened from the floating menu.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void screenshotsBlockedKeepTheHostEditorSecureAndAllowedForATimeDoNot() {
        // a new install blocks them
        assertTrue(hostEditorIsSecure());
        SshNavigationDrawerActivity main = MainWindowHost.open();
        ListPreference screenshots = MainWindowHost.openSettings(main).findPreference(main.getString(R.string.settings_key_screen_shots_timer));
        // A new install starts with screenshots blocked, matching the first hostEditorIsSecure
        // result.
        assertEquals("Screenshots blocked", screenshots.getSummary().toString());

        // Choosing 60 allows screenshots for a while; the summary then names when that allowance
        // ends, and the editor opens without the flag.
        MainWindowHost.choose(screenshots, "60");
        assertTrue(screenshots.getSummary().toString(), screenshots.getSummary().toString().startsWith("Screenshots allowed until "));
        assertFalse(hostEditorIsSecure());

        // Choosing the value 181 brings back both the blocked summary and the secure editor.
        MainWindowHost.choose(screenshots, "181");
        assertEquals("Screenshots blocked", screenshots.getSummary().toString());
        assertTrue(hostEditorIsSecure());
    }

    private static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        // Measuring and laying the list out in a 1000x4000 box makes RecyclerView bind its rows;
        // before any layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void newInstallHasTheDefaultShortcutSetsAndANewSetIsListedFirst() {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSettings(main).findPreference(main.getString(R.string.shortcuts_title)).performClick();
        // The loop skips other started activities until one targets ManageShortcutsActivity; if
        // none does, the null intent throws.
        Intent manage = shadowOf(main).getNextStartedActivity();
        for (; !ManageShortcutsActivity.class.getName().equals(manage.getComponent().getClassName());
                manage = shadowOf(main).getNextStartedActivity()) {
        }
        ManageShortcutsActivity shortcuts = Robolectric.buildActivity(ManageShortcutsActivity.class, manage).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sets = shortcuts.findViewById(R.id.shortcuts_list);
        // A new install lists four shortcut sets.
        assertEquals(4, sets.getAdapter().getItemCount());

        MainWindowHost.tapOnScreen(shortcuts.findViewById(R.id.add_shortcut_button));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment create = shortcuts.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(create), create instanceof CreateShortcutsDialogFragment);
        RecyclerView keys = create.requireView().findViewById(R.id.grid_view_keys);
        // The first three keys of the grid are picked by tapping their rows.
        for (int position = 0; position < 3; position++) {
            item(keys, position).itemView.performClick();
        }
        // three keys are not a set
        create.requireView().findViewById(R.id.save).performClick();
        // Saving with only three keys is refused with the error toast, and the list stays at four
        // sets.
        assertEquals(shortcuts.getString(R.string.shortcuts_edit_empty_error_toast), ShadowToast.getTextOfLatestToast());
        // A fourth key, at grid position 3, lets the save go through.
        item(keys, 3).itemView.performClick();
        create.requireView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the save the list holds five sets with the new one at position 0, whose first key
        // reads Esc and fourth reads Del.
        sets = shortcuts.findViewById(R.id.shortcuts_list);
        assertEquals(5, sets.getAdapter().getItemCount());
        assertEquals("Esc", ((TextView) item(sets, 0).itemView.findViewById(R.id.key1)).getText().toString());
        assertEquals("Del", ((TextView) item(sets, 0).itemView.findViewById(R.id.key4)).getText().toString());
    }
}
