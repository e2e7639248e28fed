/*
 * Writes only the migrated flag and never changes SA_KEY. When the key is non-empty, the method
 * returns before any editor is created.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * We set sharedPreferencesIsAPIMigrated to true if SA_KEY is empty or null.
 */
public final class SaKeyMigration implements PreferenceMigration {

    private final String migratedFlagKey = "sharedPreferencesIsAPIMigrated";
    private final String key = "SA_KEY";

    @Override
    public void migrate(final SharedPreferences preferences) {
        // A missing key reads as an empty string, so TextUtils.isEmpty treats an absent key and an
        // empty one the same way.
        String saKey = preferences.getString(key, "");
        if (!TextUtils.isEmpty(saKey)) {
            return;
        }

        preferences.edit().putBoolean(migratedFlagKey, true).apply();
    }
}
