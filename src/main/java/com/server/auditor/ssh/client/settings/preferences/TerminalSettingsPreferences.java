/*
 * Builds the terminal section of the settings screen. setupPreferences looks up each preference in
 * the category, fills its summary from stored shared preferences and registers this object as the
 * change or click listener. Later callbacks pick a branch by comparing the incoming preference
 * with the stored fields. Each branch writes the new value itself and refreshes the summary, then
 * returns false so the framework does not apply it a second time. Font and bell edits go through a
 * fragment and a dialog whose listeners save the values and update summaries, and a font change
 * also triggers a settings sync.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.server.auditor.ssh.client.ManageShortcutsActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.selector.FontSettingsFragment;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;
import com.server.auditor.ssh.client.settings.NumberInputDialog;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.utils.dialog.BellSettingsDialog;

import java.util.Arrays;
import java.util.List;

import app.terminal.settings.ColorSchemes;

public class TerminalSettingsPreferences extends BaseSettingsPreferences implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Used only by showFontDialog, to place the font fragment into R.id.content_frame.
     */
    private final FragmentManager fragmentManager;
    /**
     * The setup methods fill these fields, and the callbacks compare the incoming preference
     * against them by identity, so setupPreferences must run before any click or change arrives.
     */
    private PreferenceScreen fontScreen;
    private PreferenceScreen bellScreen;
    private ListPreference emulationPref;
    private ListPreference hotkeysPref;
    private Preference shortcutsPref;
    private Preference backBufferPref;
    private CheckBoxPreference pinchToZoomPref;
    private CheckBoxPreference autocompletePref;
    private ListPreference cursorSpeedPref;
    private CheckBoxPreference preventSleepPref;

    public TerminalSettingsPreferences(Context context, FragmentManager fragmentManager, PreferenceCategory category) {
        super(context, category);
        this.fragmentManager = fragmentManager;
    }

    /**
     * FontValues and FontArray are paired by position, so the index of the stored value in
     * FontValues picks its display name from FontArray. The value must be present in FontValues:
     * indexOf would return -1 and get would throw.
     */
    private String getFontName(String fontValue) {
        List<String> fontArray = Arrays.asList(context.getResources().getStringArray(R.array.FontArray));
        List<String> fontValues = Arrays.asList(context.getResources().getStringArray(R.array.FontValues));
        int index = fontValues.indexOf(fontValue);
        return fontArray.get(index);
    }

    private void setupShortcuts() {
        shortcutsPref = findPreference(R.string.shortcuts_title);
        shortcutsPref.setOnPreferenceClickListener(this);
    }

    private void setupBackBufferSize() {
        backBufferPref = findPreference(R.string.settings_key_back_buffer_size);
        // Shows the stored line count from the sizeBackBuffer key, or 1000 when nothing is stored,
        // through the lines format string.
        backBufferPref.setSummary(String.format(context.getString(R.string.settings_summary_format_lines), preferences.getString("sizeBackBuffer", "1000")));
        // A click opens a NumberInputDialog in onPreferenceClick instead of an inline editor.
        backBufferPref.setOnPreferenceClickListener(this);
    }

    private void setupBellSettings() {
        // All three bell flags default to true, so with nothing stored the summary reads as
        // vibration and sound.
        boolean isBellEnabled = preferences.getBoolean("bell_settings", true);
        boolean isVibration = preferences.getBoolean("bell_vibration", true);
        boolean isSound = preferences.getBoolean("bell_sound", true);
        bellScreen = (PreferenceScreen) findPreference(R.string.settings_key_bell_settings);
        int summaryRes;
        // Disabled takes priority over the other two flags; otherwise the pair picks the text,
        // e.g. vibration on and sound off gives settings_bell_vibration, both off gives
        // settings_bell_none.
        if (!isBellEnabled) {
            summaryRes = R.string.settings_bell_disabled;
        } else if (isVibration & isSound) {
            summaryRes = R.string.settings_bell_vibration_and_sound;
        } else if (isVibration) {
            summaryRes = R.string.settings_bell_vibration;
        } else if (isSound) {
            summaryRes = R.string.settings_bell_sound;
        } else {
            summaryRes = R.string.settings_bell_none;
        }
        bellScreen.setSummary(summaryRes);
        bellScreen.setOnPreferenceClickListener(this);
    }

    private void setupCursorSpeed() {
        cursorSpeedPref = (ListPreference) findPreference(R.string.settings_key_cursor_speed);
        // The stored value is looked up under the list's own key, with 125 as the default when
        // nothing is saved.
        String speedKey = preferences.getString(cursorSpeedPref.getKey(), "125");
        String[] speedArray = context.getResources().getStringArray(R.array.cursor_speed);
        String[] speedValues = context.getResources().getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array);
        // speedArray holds labels and speedValues the matching values at the same index, and the
        // label at index 2 is the fallback when no value matches. For example, if the stored
        // string equals speedValues[1], the summary becomes speedArray[1].
        String speed = speedArray[2];
        for (int i = 0; i < speedValues.length; i++) {
            String val = speedValues[i];
            if (val.equals(speedKey)) {
                speed = speedArray[i];
                break;
            }
        }
        cursorSpeedPref.setSummary(speed);
        cursorSpeedPref.setOnPreferenceChangeListener(this);
    }

    private void setupEmulation() {
        emulationPref = (ListPreference) findPreference(R.string.settings_key_emulation_type);
        // Unlike the other lists, the summary is the raw stored value, defaulting to
        // xterm-256color, not a label taken from the entries.
        emulationPref.setSummary(preferences.getString(context.getString(R.string.settings_key_emulation_type), "xterm-256color"));
        emulationPref.setOnPreferenceChangeListener(this);
    }

    private void setupAutocomplete() {
        autocompletePref = (CheckBoxPreference) findPreference(R.string.settings_key_enable_ac_for_new_connection);
        autocompletePref.setOnPreferenceChangeListener(this);
        // Free users get a grayed title and a grayed italic upgrade summary, and the box is forced
        // unchecked; pro users see the stored autocompleteEnable flag, true by default.
        if (!AppSettings.getInstance().isPro()) {
            SpannableString title = new SpannableString(context.getString(R.string.enable_autocomplete_on_each_connect_title));
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, title.length(), 0);
            autocompletePref.setTitle(title);
            SpannableString summary = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // The underline covers the first 18 characters, so the upgrade string must be at least
            // that long or setSpan throws.
            summary.setSpan(underlineSpan, 0, 18, 0);
            StyleSpan bss = new StyleSpan(Typeface.ITALIC);
            summary.setSpan(bss, 0, summary.length(), 0);
            summary.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, summary.length(), 0);
            autocompletePref.setSummary(summary);
            autocompletePref.setChecked(false);
        } else {
            boolean autocompleteIsEnable = preferences.getBoolean("autocompleteEnable", true);
            autocompletePref.setChecked(autocompleteIsEnable);
        }
    }

    private void setupFont() {
        // Each part falls back to a default when unset: the scheme from ColorSchemes, size 8 and
        // the SourceCodePro Medium font path.
        String colorScheme = preferences.getString("color_scheme_settings", ColorSchemes.getDefaultScheme());
        String size = preferences.getString("fontSize", "8");
        String fontValue = preferences.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        String fontName = getFontName(fontValue);
        fontScreen = (PreferenceScreen) findPreference(R.string.settings_key_font_settings);
        // Joins scheme, size and font display name with slashes, so a stored size of 8 gives a
        // summary of the form scheme/8/name.
        fontScreen.setSummary(String.format("%s/%s/%s", colorScheme, size, fontName));
        fontScreen.setOnPreferenceClickListener(this);
    }

    private void setupHotkeys() {
        hotkeysPref = (ListPreference) findPreference(R.string.settings_key_hotkeys_settings);
        String key = context.getString(R.string.settings_key_hotkeys_settings);
        String defaultValue = context.getString(R.string.settings_hotkeys_default_value);
        // The stored mode's position in the values array picks the label from the strings array.
        // The two arrays must stay paired, and the mode must be one of the values; the default
        // comes from a string resource.
        String hotkeyMode = preferences.getString(key, defaultValue);

        String[] hotkeysValues = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
        String[] hotkeysStrings = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);
        int position = Arrays.asList(hotkeysValues).indexOf(hotkeyMode);
        String summary = hotkeysStrings[position];

        hotkeysPref.setSummary(summary);
        hotkeysPref.setOnPreferenceChangeListener(this);
    }

    private void setupPinchToZoom() {
        pinchToZoomPref = (CheckBoxPreference) findPreference(R.string.settings_key_pinch_to_zoom);
        // Only the listener is attached here; onPreferenceChange applies the new state with
        // setChecked.
        pinchToZoomPref.setOnPreferenceChangeListener(this);
    }

    private void setupPreventSleep() {
        preventSleepPref = (CheckBoxPreference) findPreference(R.string.settings_key_prevent_sleep);
        // Same as pinch to zoom: no summary, and onPreferenceChange applies the new state through
        // setChecked.
        preventSleepPref.setOnPreferenceChangeListener(this);
    }


    /**
     * Hands a newly constructed SASettings object to the sync service helper; it is called after
     * the font settings are saved.
     */
    private void syncSettings() {
        SASettings SASettings = new SASettings();
        ServiceLocator.getInstance().getSyncServiceHelper().putSettings(SASettings);
    }

    /**
     * Returns false on every path, so the framework never applies newValue itself. Each branch
     * stores the value, updates the list with setValue or the checkbox with setChecked, and
     * refreshes the summary.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == emulationPref) {
            // Writes the value under the preference's own key before updating the widget, so
            // setupEmulation reads the same value back on the next build.
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            ((ListPreference) preference).setValue((String) newValue);
            emulationPref.setSummary((String) newValue);
        } else if (preference == hotkeysPref) {
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            ((ListPreference) preference).setValue((String) newValue);
            String[] hotkeysValues = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
            String[] hotkeysStrings = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);
            // The label is found by the new value's position in the values array, the same lookup
            // setupHotkeys performs.
            int position = Arrays.asList(hotkeysValues).indexOf(newValue);
            hotkeysPref.setSummary(hotkeysStrings[position]);
        } else if (preference == backBufferPref) {
            // Uses the same 50 to 10000 bounds that onPreferenceClick gives the NumberInputDialog,
            // together with the lines summary format.
            int lower = 50;
            int upper = 10000;
            int summaryResource = R.string.settings_summary_format_lines;
            saveIntegerPreference(backBufferPref, newValue, lower, upper, summaryResource);
        } else if (preference == pinchToZoomPref) {
            pinchToZoomPref.setChecked((boolean) newValue);
        } else if (preference == cursorSpeedPref) {
            // The value is written and then read back, so arrowSpeedKey equals newValue; the label
            // lookup and index-2 fallback repeat setupCursorSpeed.
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            String arrowSpeedKey = preferences.getString(cursorSpeedPref.getKey(), "125");
            String[] speedArray = context.getResources().getStringArray(R.array.cursor_speed);
            String[] speedValues = context.getResources().getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array);
            String valuePref = speedArray[2];
            for (int i = 0; i < speedValues.length; i++) {
                String val = speedValues[i];
                if (val.equals(arrowSpeedKey)) {
                    valuePref = speedArray[i];
                    break;
                }
            }
            ((ListPreference) preference).setValue((String) newValue);
            cursorSpeedPref.setSummary(valuePref);
            return false;
        } else if (preference == preventSleepPref) {
            preventSleepPref.setChecked((boolean) newValue);
        } else if (preference == autocompletePref) {
            // Only pro users can change autocomplete. Others are sent to OnboardingActivity with
            // request code 111, and because false is returned the box stays unchecked.
            if (AppSettings.getInstance().isPro()) {
                autocompletePref.setChecked((Boolean) newValue);
                preferences.edit().putBoolean("autocompleteEnable", (Boolean) newValue).apply();
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 111);
            }
        }
        return false;
    }

    /**
     * Each branch opens a fragment, dialog or activity and returns false, so the framework's own
     * click handling is not suppressed.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == fontScreen) {
            showFontDialog(preference);
        } else if (preference == backBufferPref) {
            // The dialog gets this object as its change listener, so the entered value reaches the
            // backBufferPref branch of onPreferenceChange. The default of 1000 matches the summary
            // default in setupBackBufferSize.
            int minimum = 50;
            int maximum = 10000;
            int defaultValue = 1000;
            NumberInputDialog dialog = new NumberInputDialog(context, preference, R.string.settings_lines, minimum, maximum, defaultValue);
            dialog.setOnChangeListener(this);
            dialog.showDialog();
        } else if (preference == bellScreen) {
            showBellDialog(preference);
        } else if (preference == shortcutsPref) {
            // ManageShortcutsActivity shows the ShortcutsFragment with its own toolbar
            context.startActivity(new Intent(context, ManageShortcutsActivity.class));
        }
        return false;
    }

    private void showBellDialog(final Preference preference) {
        // Saves all three flags in one apply, then rebuilds the summary with the same priority as
        // setupBellSettings: disabled first, then the vibration and sound pair.
        BellSettingsDialog.BellSettingsListener settingsListener = new BellSettingsDialog.BellSettingsListener() {
            @Override
            public void onSettingsChanged(boolean enabled, boolean vibration, boolean sound) {
                AppSettings.getInstance().getPreferences().edit()
                        .putBoolean("bell_settings", enabled)
                        .putBoolean("bell_vibration", vibration)
                        .putBoolean("bell_sound", sound)
                        .apply();
                // summary
                if (enabled) {
                    int summaryRes;
                    if (vibration & sound) {
                        summaryRes = R.string.settings_bell_vibration_and_sound;
                    } else if (vibration) {
                        summaryRes = R.string.settings_bell_vibration;
                    } else if (sound) {
                        summaryRes = R.string.settings_bell_sound;
                    } else {
                        summaryRes = R.string.settings_bell_none;
                    }
                    preference.setSummary(summaryRes);
                } else {
                    preference.setSummary(R.string.settings_bell_disabled);
                }
            }
        };
        BellSettingsDialog bellSettingsDialog = new BellSettingsDialog(context);
        bellSettingsDialog.setListener(settingsListener);
        bellSettingsDialog.buildDialog().show();
    }

    private void showFontDialog(final Preference preference) {
        FontSettingsFragment.SettingsListener settingsListener = new FontSettingsFragment.SettingsListener() {

            // Keeps the stored size when size is null and the stored scheme when colorSchemeId is
            // empty. It always takes the path and name from fontChoice, which must not be null,
            // saves the three values in one apply and then syncs.
            @Override
            public void onSettingsChosen(Integer size, String colorSchemeId, FontSettingsFragment.FontChoice fontChoice) {
                String fontSize = preference.getSharedPreferences().getString("fontSize", "8");
                if (size != null) {
                    fontSize = Integer.toString(size);
                }
                String colorSchemeName = preferences.getString("color_scheme_settings", ColorSchemes.getDefaultScheme());
                if (!TextUtils.isEmpty(colorSchemeId)) {
                    colorSchemeName = colorSchemeId;
                }
                // The scheme name is stored under the clicked preference's key, while size and
                // font path use the fixed fontSize and fontTerminal keys.
                AppSettings.getInstance().getPreferences().edit()
                        .putString(preference.getKey(), colorSchemeName)
                        .putString("fontSize", fontSize)
                        .putString("fontTerminal", fontChoice.fontPath)
                        .apply();
                preference.setSummary(String.format("%s/%s/%s", colorSchemeName, fontSize, fontChoice.fontName));
                syncSettings();
            }

        };
        // The fragment replaces the content frame and is added to the back stack, so Back returns
        // to the settings list.
        FontSettingsFragment fontSettingsFragment = FontSettingsFragment.newInstance(true);
        fontSettingsFragment.setCallback(settingsListener);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fontSettingsFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Each call fills one field that the change and click callbacks dispatch on; this must run
     * before the user can interact with the category.
     */
    @Override
    public void setupPreferences() {
        setupFont();
        setupEmulation();
        setupHotkeys();
        setupShortcuts();
        setupBackBufferSize();
        setupBellSettings();
        setupPinchToZoom();
        setupAutocomplete();
        setupCursorSpeed();
        setupPreventSleep();
    }

}
