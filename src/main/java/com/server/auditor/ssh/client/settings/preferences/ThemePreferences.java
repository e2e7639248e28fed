/*
 * Keeps the theme list preference, its summary and AppSettings in step, and recreates the drawer
 * activity so a newly picked theme takes effect.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;

public class ThemePreferences extends BaseSettingsPreferences implements Preference.OnPreferenceChangeListener {
    private ListPreference themePreference;

    public ThemePreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupThemePreference() {
        themePreference = (ListPreference) findPreference(R.string.settings_key_theme);
        // With no stored value the summary shows "Light".
        themePreference.setSummary(
                preferences.getString(context.getString(R.string.settings_key_theme), "Light")
        );
        themePreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == themePreference) {

            // The value is written and set by hand, because returning false below stops the
            // framework from persisting newValue itself.
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            ((ListPreference) preference).setValue((String) newValue);
            AppSettings.getInstance().setTheme((String) newValue);
            themePreference.setSummary((String) newValue);

            // Only the navigation drawer activity is recreated to apply the new theme.
            if(SshNavigationDrawerActivity.class.getName().equals(this.context.getClass().getName())) {
                // Reached only when the context's class name equals SshNavigationDrawerActivity
                // exactly, so a subclass is not recreated; the flag is set before recreate() runs.
                AppSettings.setNeedRecreate(true);
                ((SshNavigationDrawerActivity) this.context).recreate();
            }
        }

        return false;
    }

    @Override
    public void setupPreferences() {
        setupThemePreference();
    }
}
