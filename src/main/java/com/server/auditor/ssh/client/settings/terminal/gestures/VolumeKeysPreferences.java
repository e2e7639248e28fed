/*
 * Configures the volume-up and volume-down key action lists the same way as the shake action. Free
 * users lose the Terminal Tab choices, and a stored choice containing that phrase falls back to
 * Disabled. Both lists then get their entry summary and the shared change handler.
 */
package com.server.auditor.ssh.client.settings.terminal.gestures;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class VolumeKeysPreferences extends BaseListPreferences {

    public VolumeKeysPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupVolumeKeys() {
        ListPreference prefUp = (ListPreference) findPreference(R.string.settings_key_volume_up);
        ListPreference prefDown = (ListPreference) findPreference(R.string.settings_key_volume_down);

        // The two lists are filtered and checked independently, so one key may be reset to
        // Disabled while the other keeps its value. Each current value must be non-null for
        // contains.
        if (!AppSettings.getInstance().isPro()) {
            prefUp.setEntries(filterOutTerminalTab(prefUp.getEntries()));
            prefUp.setEntryValues(filterOutTerminalTab(prefUp.getEntryValues()));
            prefDown.setEntries(filterOutTerminalTab(prefDown.getEntries()));
            prefDown.setEntryValues(filterOutTerminalTab(prefDown.getEntryValues()));
            if (prefUp.getValue().contains("Terminal Tab")) {
                prefUp.setValue("Disabled");
            }
            if (prefDown.getValue().contains("Terminal Tab")) {
                prefDown.setValue("Disabled");
            }
        }

        // Summaries are set after filtering, so they reflect any reset to Disabled.
        updateListSummary(prefUp);
        updateListSummary(prefDown);
        prefUp.setOnPreferenceChangeListener(this);
        prefDown.setOnPreferenceChangeListener(this);
    }

    @Override
    public void setupPreferences() {
        setupVolumeKeys();
    }
}
