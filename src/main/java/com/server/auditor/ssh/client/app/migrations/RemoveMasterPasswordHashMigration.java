/*
 * Deletes the stored master password hash preference unconditionally in one applied edit.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public final class RemoveMasterPasswordHashMigration implements PreferenceMigration {

    @Override
    public void migrate(final SharedPreferences preferences) {
        preferences.edit().remove("master_password_hash").apply();
    }
}
