package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

/**
 * The eleventh step of the preferences (version 10 to 11). Nothing in the tree says what it changed
 * (no key of that version is read in an older form anywhere), so it keeps every preference as it is:
 * the step only counts, and the migrations after it run in their places.
 */
public final class PreferencesVersion11Migration implements PreferenceMigration {

    @Override
    public void migrate(final SharedPreferences preferences) {
    }
}
