/*
 * Converts a compression level stored as an Integer into its String form and removes the bulk
 * last-synced-time key in the same edit. A missing key, or one already stored as a String, is left
 * alone.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

import java.util.Map;

public class CompressionLevelMigration implements PreferenceMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        if (preferences.contains("compression_level_new")) {
            Map<String, ?> all = preferences.getAll();
            // getAll exposes the stored type, so a value written with putInt is told apart from
            // one written with putString. For example, Integer 3 becomes "3".
            if (all.get("compression_level_new") instanceof Integer) {
                Object compression = all.get("compression_level_new");
                if (compression instanceof Integer) {
                    int compressionValue = (int) compression;
                    preferences.edit()
                            .remove("Last Synced Time for bulk")
                            .putString("compression_level_new", String.valueOf(compressionValue)).apply();
                }
            }
        }
    }
}
