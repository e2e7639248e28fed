/*
 * Remaps a stored theme value of 2 to 1 and keeps every other stored theme. It does nothing when
 * no theme is saved.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public final class ThemeMigration implements PreferenceMigration {

    @Override
    public void migrate(final SharedPreferences preferences) {
        boolean contains = preferences.contains("sharedPreferencesTheme");
        if (!contains) {
            return;
        }

        String key = "sharedPreferencesTheme";
        // The default 0 is never used because the key is known to exist. An editor is created each
        // time but is applied only for the value 2.
        int theme = preferences.getInt(key, 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (theme == 2) {
            editor.putInt(key, 1);
            editor.apply();
        }
    }
}
