/*
 * Checks PreferencesMigrator on two stores. The app's own preferences, migrated when the
 * application starts, must already be at LAST_VERSION. A separate store set to version 10 is
 * migrated by hand and must reach LAST_VERSION with its plain values kept, one flag removed and
 * the theme rewritten. A second run on the now-current store changes nothing.
 */
package com.server.auditor.ssh.client.app.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.SharedPreferencesDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application brings the stored preferences up to date; a store runs only the steps it lacks. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesMigratorTest {

    /**
     * Must equal the newest version PreferencesMigrator writes; both tests fail if a step is added
     * and this number is not raised.
     */
    private static final int LAST_VERSION = 15;

    @Test
    public void theStartMigratesTheAppsPreferencesToTheLastVersion() {
        AppSharedPreferences preferences = AppSettings.getInstance().getPreferences();
        assertEquals(LAST_VERSION, preferences.getInt("preferences_version", 0));
        // A step that needs the app's resources ran: a phone shows the terminal tabs for a while.
        assertEquals("show_time", preferences.getString("terminal_tabs_settings", null));
    }

    @Test
    public void aStoreAtVersion10KeepsItsValuesAndGetsOnlyTheLaterSteps() {
        // A file of its own named "version10" keeps this store apart from the app's preferences,
        // which the first test reads.
        AppSharedPreferences preferences = new SharedPreferencesDelegate(RuntimeEnvironment.getApplication()
                .getSharedPreferences("version10", Context.MODE_PRIVATE));
        preferences.edit()
                .putInt("preferences_version", 10)
                .putString("compression_level_new", "0")
                .putString("hotkeys_settings", "ctrl")
                .putBoolean("should_init_choose_plan_experiment", true)
                .putInt("sharedPreferencesTheme", 2)
                .commit();

        PreferencesMigrator.migrate(preferences);

        assertEquals(LAST_VERSION, preferences.getInt("preferences_version", 0));
        assertEquals("0", preferences.getString("compression_level_new", null));
        assertEquals("ctrl", preferences.getString("hotkeys_settings", null));
        // The flag is removed by one of the steps after version 10, while the compression and
        // hotkey values pass through untouched.
        assertFalse(preferences.contains("should_init_choose_plan_experiment"));
        // Theme 2 becoming 1 shows that a later step rewrote this value on this store.
        assertEquals(1, preferences.getInt("sharedPreferencesTheme", 0));

        // Migrated once: running again changes nothing.
        preferences.edit().putInt("sharedPreferencesTheme", 2).commit();
        PreferencesMigrator.migrate(preferences);
        // The version key already equals LAST_VERSION, so no step runs and the theme that was set
        // back to 2 stays.
        assertEquals(2, preferences.getInt("sharedPreferencesTheme", 0));
    }
}
