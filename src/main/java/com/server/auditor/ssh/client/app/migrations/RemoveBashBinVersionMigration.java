/*
 * Removes the stored bash binary version key in a single applied edit, whether or not the key is
 * present.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

/**
 * Delete bash bin version.
 */
public final class RemoveBashBinVersionMigration implements PreferenceMigration {

    @Override
    public void migrate(final SharedPreferences preferences) {
        preferences.edit().remove("com.server.auditor.ssh.client.BASH_BIN_VERSION_KEY").apply();
    }
}
