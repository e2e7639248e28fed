/*
 * Shared base for gesture settings lists. It stores a picked list value under the preference's key
 * and shows the matching entry label as the summary. It also gives subclasses a filter that drops
 * choices mentioning Terminal Tab.
 */
package com.server.auditor.ssh.client.settings.terminal.gestures;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;

import java.util.ArrayList;
import java.util.List;

abstract class BaseListPreferences extends BaseSettingsPreferences implements Preference.OnPreferenceChangeListener {

    BaseListPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    /**
     * Returning false keeps the framework from storing the value again. setValue must run before
     * getEntry so the summary shows the label for newValue.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preferences.edit().putString(preference.getKey(), (String) newValue).apply();
        ((ListPreference) preference).setValue((String) newValue);
        preference.setSummary(((ListPreference) preference).getEntry());
        return false;
    }

    /**
     * Keeps, in order, every entry whose text lacks the phrase; e.g. three entries with one
     * containing it give a two-item array.
     */
    protected String[] filterOutTerminalTab(CharSequence[] entries) {
        List<String> filteredList = new ArrayList<>();
        for (CharSequence charSequence : entries) {
            if (!charSequence.toString().contains("Terminal Tab")) {
                filteredList.add(charSequence.toString());
            }
        }
        return filteredList.toArray(new String[filteredList.size()]);
    }

}
