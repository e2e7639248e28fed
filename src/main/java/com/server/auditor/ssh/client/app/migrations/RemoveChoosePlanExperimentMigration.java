/*
 * Drops both choose-plan experiment preferences, the init flag and the assigned group, in one
 * editor batch that is applied asynchronously.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public final class RemoveChoosePlanExperimentMigration implements PreferenceMigration {

    @Override
    public void migrate(final SharedPreferences preferences) {
        preferences.edit().remove("should_init_choose_plan_experiment")
                .remove("choose_plan_experiment_group")
                .apply();
    }
}
