/*
 * Assigns the "a_type" purchase flow variant when the purchase-test flag is true. A missing flag
 * reads as false and changes nothing.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public class PurchaseFlowMigration implements PreferenceMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        boolean wasPurchasePriceExperimentPartOfGroup = preferences.getBoolean("key_should_init_purchase_test", false);
        if (wasPurchasePriceExperimentPartOfGroup) {
            preferences.edit().putString("key_purchase_flow_a_b_type", "a_type").apply();
        }
    }
}
