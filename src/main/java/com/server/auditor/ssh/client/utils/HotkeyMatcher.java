/*
 * Decides whether a key event carries the modifier combination chosen in the hotkeys setting. It
 * reads the preference and the list of allowed values on every call.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.Arrays;

public class HotkeyMatcher {

    /**
     * The stored setting is matched by its position in terminal_hotkeys_setting_value: index 1
     * means Ctrl alone and index 2 means Ctrl+Shift, and both require Alt to be up. Index 0, or -1
     * when the stored value isn't in the array, gives false. Example: at index 2, Ctrl+Shift+Alt
     * returns false.
     */
    @SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement"})
    public static boolean isHotkeyPressed(KeyEvent readKey) {
        final Context context = TermiusApplication.getTermiusAppContext();
        String key = context.getString(R.string.settings_key_hotkeys_settings);
        String defaultValue = context.getString(R.string.settings_hotkeys_default_value);
        // Falls back to the default value from resources when the preference was never stored.
        String currentHotkeysSetting = AppSettings.getInstance().getPreferences().getString(key, defaultValue);

        String[] hokeysSettingValues = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);

        int currentHotkeyIndex = Arrays.asList(hokeysSettingValues).indexOf(currentHotkeysSetting);

        switch (currentHotkeyIndex) {
            case 1:
                if (readKey.isCtrlPressed() && !readKey.isShiftPressed() && !readKey.isAltPressed()) {
                    return true;
                }
                break;
            case 2:
                if (readKey.isCtrlPressed() && readKey.isShiftPressed() && !readKey.isAltPressed()) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }
}
