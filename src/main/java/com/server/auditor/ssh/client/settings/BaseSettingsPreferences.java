/*
 * Shared base for settings sections that each wrap one PreferenceCategory. The constructor
 * captures the context, the category and the app-wide preference store, then calls
 * setupPreferences so a subclass wires its preferences during construction. The helpers look
 * preferences up by string-resource key, check and store integer text within a range, and copy a
 * list's chosen entry into its summary.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;

public abstract class BaseSettingsPreferences {
    protected final Context context;
    protected final AppSharedPreferences preferences;
    protected final PreferenceCategory category;

    protected BaseSettingsPreferences(Context context, PreferenceCategory category) {
        this.context = context;
        this.category = category;
        preferences = AppSettings.getInstance().getPreferences();
        // setupPreferences runs before any subclass field initializers, so an override can rely
        // only on these three fields.
        setupPreferences();
    }

    abstract protected void setupPreferences();

    /**
     * Empty, unparsable or out-of-range text gets a toast and a false result. The range is
     * inclusive. The parsed number is stored re-rendered: with min 1 and max 60, "007" is saved as
     * "7" and shown through codeId's format, while "61" is refused.
     */
    protected boolean saveIntegerPreference(Preference preference, Object o, int min, int max, @StringRes int codeId) {
        String value = (String) o;
        if (value.length() == 0) {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        int number = 0;
        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }
        if (number >= min && number <= max) {
            preferences.edit().putString(preference.getKey(), Integer.toString(number)).apply();
            preference.setSummary(String.format(context.getString(codeId), Integer.toString(number)));
            return true;
        }
        Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
        return false;
    }

    protected Preference findPreference(@StringRes int id) {
        return category.findPreference(context.getString(id));
    }

    protected void updateListSummary(ListPreference list) {
        list.setSummary(list.getEntry());
    }
}
