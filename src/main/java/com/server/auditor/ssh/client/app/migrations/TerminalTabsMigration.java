/*
 * Picks a default terminal tabs setting by device type: "show_always" on tablets and "show_time"
 * otherwise. It writes this only when no value is stored yet.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

class TerminalTabsMigration implements PreferenceMigration {

    @Override
    public void migrate(SharedPreferences sharedPreferences) {
        // An existing choice is kept untouched whatever its value, so a user's earlier setting is
        // never overridden.
        if (sharedPreferences.contains("terminal_tabs_settings")) {
            return;
        }

        if (TermiusApplication.getAppContext().getResources().getBoolean(R.bool.isTablet)) {
            sharedPreferences.edit().putString("terminal_tabs_settings", "show_always").apply();
        } else {
            sharedPreferences.edit().putString("terminal_tabs_settings", "show_time").apply();
        }
    }
}
