/*
 * Sets up the shake gesture action list. For free users it strips entries and values mentioning
 * Terminal Tab and resets a stored choice containing that phrase to Disabled. It then shows the
 * current entry as the summary and passes changes to the shared list handler.
 */
package com.server.auditor.ssh.client.settings.terminal.gestures;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class ShakeActionPreferences extends BaseListPreferences {

    public ShakeActionPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupShakeAction() {
        ListPreference preference = (ListPreference) findPreference(R.string.settings_key_shake_action);
        if (!AppSettings.getInstance().isPro()) {
            preference.setEntries(filterOutTerminalTab(preference.getEntries()));
            preference.setEntryValues(filterOutTerminalTab(preference.getEntryValues()));
            // getValue must not be null here. Entries and values are filtered separately, so they
            // stay paired only if the phrase appears at the same positions in both.
            if (preference.getValue().contains("Terminal Tab")) {
                preference.setValue("Disabled");
            }
        }
        updateListSummary(preference);
        preference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void setupPreferences() {
        setupShakeAction();
    }
}
