/*
 * Builds the connection settings category. setupPreferences looks up each preference by its
 * resource key, fills in its summary from stored values and registers this object as a change or
 * click listener. Clicking keep-alive interval or count opens a NumberInputDialog whose change
 * listener is this object, so the entered number comes back through onPreferenceChange and is
 * saved there with bounds. Both listener methods return false, so androidx never applies a new
 * value itself; each branch stores or sets the value directly. The parse-history checkbox stays in
 * the category only for pro users.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;
import com.server.auditor.ssh.client.settings.NumberInputDialog;

public class ConnectionPreferences extends BaseSettingsPreferences implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Kept as fields so both listener methods can tell which preference fired by comparing
     * references.
     */
    private CheckBoxPreference detectOsPreference;
    private CheckBoxPreference parseHistoryPreference;
    private Preference keepAliveIntervalPreference;
    private Preference keepAliveCountPreference;
    private ListPreference backgroundTimeoutPreference;

    public ConnectionPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupBackgroundTimeout() {
        backgroundTimeoutPreference = (ListPreference) findPreference(
                R.string.settings_key_background_timeout);
        // The summary is filled in before the listener is attached, so it shows the stored choice
        // from the start.
        updateListSummary(backgroundTimeoutPreference);

        backgroundTimeoutPreference.setOnPreferenceChangeListener(this);
    }

    private void setupKeepAliveInterval() {
        keepAliveIntervalPreference = findPreference(R.string.settings_key_keep_alive_interval);
        // The summary shows the stored string in the seconds format, with "60" used when the key
        // is absent.
        keepAliveIntervalPreference.setSummary(String.format(
                context.getString(R.string.settings_summary_format_seconds),
                preferences.getString("keep_alive_interval", String.valueOf(60))));
        keepAliveIntervalPreference.setOnPreferenceClickListener(this);
    }

    private void setupKeepAliveCount() {
        keepAliveCountPreference = findPreference(R.string.settings_key_keep_alive_max_count);
        // Shows the raw stored count, with "1" used when nothing is stored.
        keepAliveCountPreference.setSummary(preferences.getString("keep_alive_max_count", String.valueOf(1)));
        keepAliveCountPreference.setOnPreferenceClickListener(this);
    }

    private void setupDetectOs() {
        detectOsPreference = (CheckBoxPreference) findPreference(R.string.settings_key_detect_os);
        detectOsPreference.setOnPreferenceChangeListener(this);
    }

    private void setupParseHistory() {
        parseHistoryPreference = (CheckBoxPreference) findPreference(
                R.string.settings_key_parse_history);
        parseHistoryPreference.setOnPreferenceClickListener(this);

        // The checkbox is added or removed on each setup, so it shows only while the user is pro.
        if (AppSettings.getInstance().isProUser()) {
            category.addPreference(parseHistoryPreference);
        } else {
            category.removePreference(parseHistoryPreference);
        }
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The keep-alive preferences register only click listeners, so these two branches are
        // reached from the NumberInputDialog opened in onPreferenceClick.
        if (preference == keepAliveIntervalPreference) {
            // The interval is saved as an integer from 0 up to Integer.MAX_VALUE, and its summary
            // uses the seconds format.
            saveIntegerPreference(
                    keepAliveIntervalPreference,
                    o,
                    0,
                    Integer.MAX_VALUE,
                    R.string.settings_summary_format_seconds
            );
        } else if (preference == keepAliveCountPreference) {
            // The count must be at least 1, and its summary uses the plain default format.
            saveIntegerPreference(
                    keepAliveCountPreference,
                    o,
                    1,
                    Integer.MAX_VALUE,
                    R.string.settings_summary_default
            );
        } else if (preference == detectOsPreference) {
            detectOsPreference.setChecked((boolean) o);
        } else if (preference == backgroundTimeoutPreference) {
            // The value is written to SharedPreferences by hand because returning false stops the
            // framework from saving it.
            preferences
                    .edit()
                    .putString(preference.getKey(), (String) o)
                    .apply();
            backgroundTimeoutPreference.setValue((String) o);
            // getEntry gives the readable label that matches the value just set, not the raw
            // value.
            backgroundTimeoutPreference.setSummary(backgroundTimeoutPreference.getEntry());
        }
        // Returning false tells androidx to ignore newValue; every branch above has already
        // applied it.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == keepAliveIntervalPreference) {
            // The dialog accepts 1 up to Integer.MAX_VALUE and starts at 60, labelled in seconds.
            NumberInputDialog numberInputDialog = new NumberInputDialog(
                    context,
                    keepAliveIntervalPreference,
                    R.string.settings_seconds,
                    1,
                    Integer.MAX_VALUE,
                    60
            );
            numberInputDialog.setOnChangeListener(this);
            numberInputDialog.showDialog();
        } else if (preference == keepAliveCountPreference) {
            // The retry count dialog accepts 1 up to Integer.MAX_VALUE and starts at 1.
            NumberInputDialog numberInputDialog = new NumberInputDialog(
                    context,
                    keepAliveCountPreference,
                    R.string.settings_tries,
                    1,
                    Integer.MAX_VALUE,
                    1
            );
            numberInputDialog.setOnChangeListener(this);
            numberInputDialog.showDialog();
        }
        return false;
    }

    @Override
    public void setupPreferences() {
        // Each setup step looks up its own preference, so these calls can run in any order as long
        // as category and preferences are ready.
        setupKeepAliveInterval();
        setupKeepAliveCount();
        setupDetectOs();
        setupParseHistory();
        setupBackgroundTimeout();
    }
}
