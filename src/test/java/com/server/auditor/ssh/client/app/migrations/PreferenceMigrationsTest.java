/*
 * Runs ThemeMigration, TimerValuesMigration and FontPathMigration in turn on one SharedPreferences
 * file. The first test stores old values and checks that each comes back rewritten, including
 * timer values turned from ints into strings. The second test stores values that need no change
 * and checks that they stay as they are and that no absent key is created.
 */
package com.server.auditor.ssh.client.app.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceMigrationsTest {

    /**
     * Each call opens the same file named "migrations", so what a test writes is what the
     * migrations read.
     */
    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("migrations", Context.MODE_PRIVATE);
    }

    @Test
    public void oldSettingsAreRewrittenInTheirNewForm() {
        SharedPreferences preferences = preferences();
        preferences.edit()
                .putInt("sharedPreferencesTheme", 2)
                .putInt("swipe_timer_serverauditor", 3)
                .putInt("pin_code_time", 7)
                .putString("fontTerminal", "fonts/OperatorMono-Medium.ttf")
                .commit();

        new ThemeMigration().migrate(preferences);
        new TimerValuesMigration().migrate(preferences);
        new FontPathMigration().migrate(preferences);

        // Theme 2 becomes 1, timer 3 becomes the string "10" while 7 becomes "7", and the font
        // path is replaced with a different file.
        assertEquals(1, preferences.getInt("sharedPreferencesTheme", 0));
        assertEquals("10", preferences.getString("swipe_timer_serverauditor", null));
        assertEquals("7", preferences.getString("pin_code_time", null));
        assertEquals("fonts/SourceCodePro-Medium.ttf", preferences.getString("fontTerminal", null));
    }

    @Test
    public void settingsThatNeedNoMigrationStayAsTheyAre() {
        SharedPreferences preferences = preferences();
        preferences.edit()
                .putInt("sharedPreferencesTheme", 3)
                .putString("fontTerminal", "fonts/Ubuntu.ttf")
                .commit();

        new ThemeMigration().migrate(preferences);
        new TimerValuesMigration().migrate(preferences);
        new FontPathMigration().migrate(preferences);

        assertEquals(3, preferences.getInt("sharedPreferencesTheme", 0));
        assertEquals("fonts/Ubuntu.ttf", preferences.getString("fontTerminal", null));
        // The timer migration does not create a key that was never stored.
        assertFalse(preferences.contains("pin_code_time"));
    }
}
