/*
 * Resets the terminal font preference to the first entry of the FontValues resource array when the
 * stored value is not one of that array's entries.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.Arrays;
import java.util.List;

public class FontTerminalMigration implements PreferenceMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        final List<String> fontValues = Arrays.asList(
                TermiusApplication.getAppContext().getResources().getStringArray(R.array.FontValues));

        // A missing key defaults to the first entry, which is in the list, so only unknown stored
        // values cause a write.
        if (!fontValues.contains(preferences.getString("fontTerminal", fontValues.get(0)))) {
            preferences.edit().putString("fontTerminal", fontValues.get(0)).apply();
        }
    }
}
