/*
 * Deletes the backspace key preference unconditionally; removing an absent key leaves preferences
 * unchanged.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public class RemoveBackspaceKeyMigration implements PreferenceMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        preferences.edit().remove("backspace_key").apply();
    }
}
