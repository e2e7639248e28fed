/*
 * Wires the two notification checkboxes: the main toggle starts or stops the session manager's
 * foreground mode and gates the expanded option, which it unchecks and enables or disables to
 * match.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;

public class NotificationPreferences extends BaseSettingsPreferences implements Preference.OnPreferenceChangeListener {
    private CheckBoxPreference notificationPreference;
    private CheckBoxPreference expandedNotificationPreference;

    public NotificationPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupExpandedNotification() {
        expandedNotificationPreference = (CheckBoxPreference) findPreference(R.string.settings_key_expanded_notification);
        expandedNotificationPreference.setOnPreferenceChangeListener(this);
    }

    private void setupNotification() {
        notificationPreference = (CheckBoxPreference) findPreference(R.string.settings_key_notification);
        notificationPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * The new checked state is applied by hand, because returning false tells the framework not to
     * store newValue itself.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((CheckBoxPreference) preference).setChecked((Boolean) newValue);

        if (preference == notificationPreference) {
            // The expanded notification option is only available while notifications are on.
            expandedNotificationPreference.setChecked(false);
            // Example: switching notifications off leaves the expanded option unchecked and
            // disabled, while switching on leaves it unchecked but enabled.
            expandedNotificationPreference.setEnabled((Boolean) newValue);

            if ((Boolean) newValue) {
                SessionManager.getInstance().startForeground();
            } else {
                SessionManager.getInstance().stopForeground();
            }
        }

        return false;
    }

    @Override
    public void setupPreferences() {
        setupNotification();
        setupExpandedNotification();
    }
}
