/*
 * Sets the compression level preference to "2" when it is missing or stored as "0", and leaves any
 * other stored value untouched.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public class CompressionDefaultMigration implements PreferenceMigration {

    private final String compressionKey = "compression_level_new";

    @Override
    public void migrate(SharedPreferences preferences) {
        // A missing key reads as "0", so an absent key and a stored zero are both rewritten to
        // "2".
        if (preferences.getString(compressionKey, String.valueOf(0)).equals(String.valueOf(0))) {
            preferences.edit().putString(compressionKey, String.valueOf(2)).apply();
        }
    }
}
