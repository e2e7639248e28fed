/*
 * Builds, without showing, a three-item multi-choice dialog whose boxes start from the stored bell
 * preferences, true where a key is unset. Each tap writes into a local array, and only the OK
 * button passes the array to the listener, so cancel leaves everything as stored.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * The terminal settings' "Bell" dialog: whether the bell is on, and whether it vibrates and sounds.
 * Starts from the stored "bell_settings"/"bell_vibration"/"bell_sound" (on by default, as BellSettings
 * reads them); OK hands the three choices to the listener, which stores them.
 */
public final class BellSettingsDialog {

    public interface BellSettingsListener {
        void onSettingsChanged(boolean enabled, boolean vibration, boolean sound);
    }

    private final Context context;
    /**
     * Read when OK is pressed, not when the dialog is built, so it can be set after buildDialog.
     */
    private BellSettingsListener listener;

    public BellSettingsDialog(Context context) {
        this.context = context;
    }

    public void setListener(BellSettingsListener listener) {
        this.listener = listener;
    }

    public AlertDialog buildDialog() {
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        // The array's order, enabled then vibration then sound, must match the items below,
        // because the tap callback indexes it by item position and OK reads positions 0, 1 and 2.
        final boolean[] checked = {
                preferences.getBoolean("bell_settings", true),
                preferences.getBoolean("bell_vibration", true),
                preferences.getBoolean("bell_sound", true)
        };
        CharSequence[] items = {
                context.getString(R.string.bell_settings_enabled),
                context.getString(R.string.bell_settings_vibration),
                context.getString(R.string.bell_settings_sound)
        };
        return new AlertDialog.Builder(context)
                .setTitle(R.string.bell_settings_title)
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With no listener set, OK closes the dialog and the choices are dropped.
                    if (listener != null) {
                        listener.onSettingsChanged(checked[0], checked[1], checked[2]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
