/*
 * Removes the bulk last-synced-time entry if it is present; the contains check only skips creating
 * an editor when nothing is stored.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public class RemoveLastSyncedTimeMigration implements PreferenceMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        if (preferences.contains("Last Synced Time for bulk")) {
            preferences.edit().remove("Last Synced Time for bulk").apply();
        }
    }
}
