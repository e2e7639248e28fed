/*
 * Contract for a single step that rewrites stored preferences during a versioned upgrade.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

interface PreferenceMigration {

    void migrate(SharedPreferences preferences);
}
