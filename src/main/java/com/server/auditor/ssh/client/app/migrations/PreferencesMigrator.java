/*
 * Applies an ordered list of preference migrations and uses a stored version number as the count
 * of steps already done. migrate reads that count, runs each later step in array order, writes the
 * array length back, and returns the preferences wrapped in a SharedPreferencesDelegate.
 */
package com.server.auditor.ssh.client.app.migrations;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.SharedPreferencesDelegate;

public final class PreferencesMigrator {

    /**
     * Order matters because a step's position is its version. New steps must be appended, and
     * existing ones must not be reordered or removed, or stored versions would point at the wrong
     * steps.
     */
    private static final PreferenceMigration[] migrations;

    static {
        migrations = new PreferenceMigration[]{
                new RemoveLastSyncedTimeMigration(),
                new CompressionLevelMigration(),
                new FontTerminalMigration(),
                new TerminalTabsMigration(),
                new RemoveBackspaceKeyMigration(),
                new CompressionDefaultMigration(),
                new PurchaseFlowMigration(),
                new SaKeyMigration(),
                new FontPathMigration(),
                new RemoveMasterPasswordHashMigration(),
                new PreferencesVersion11Migration(),
                new RemoveChoosePlanExperimentMigration(),
                new TimerValuesMigration(),
                new ThemeMigration(),
                new RemoveBashBinVersionMigration()
        };
    }

    // Runs the migrations not applied yet and stores the resulting version.
    public static AppSharedPreferences migrate(AppSharedPreferences preferences) {
        int version = preferences.getInt("preferences_version", 0);
        if (version == migrations.length) {
            return new SharedPreferencesDelegate(preferences);
        }

        // For example, a stored version of 12 with 15 steps runs indexes 12, 13 and 14 and then
        // stores 15. A fresh install starts at 0 and runs every step. A stored version above the
        // length runs nothing and is overwritten with the length.
        for (int i = version; i < migrations.length; i++) {
            migrations[i].migrate(preferences);
        }
        preferences.edit().putInt("preferences_version", migrations.length).apply();
        return new SharedPreferencesDelegate(preferences);
    }
}
