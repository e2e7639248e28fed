/*
 * Reads app resources through Robolectric in the way the app's callers use them. The first test
 * fills format strings, Android plurals and a MessageFormat pattern with arguments shaped like the
 * callers'. The second resolves theme attributes on a context that themed() has passed through
 * ThemeUtils.applyTheme. The third inflates the preferences XML and looks up each preference by
 * the key the settings code uses, checking its widget type. The tests share only the application
 * context.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.server.auditor.ssh.client.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The app's resources as its code reads them: format strings with the callers' arguments, the
 * theme attributes of the two themes that ThemeUtils.applyTheme sets, and the settings screen
 * that FingerprintHelper inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    /**
     * Tests that need no theme read strings, colours and arrays through this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A screen's context with the theme that ThemeUtils.applyTheme sets for the stored choice. */
    private Context themed(int colorTheme) {
        // Theme id 0 gives a wrapper with no theme of its own, so attributes resolve from whatever
        // applyTheme sets.
        Context screen = new ContextThemeWrapper(context, 0);
        ThemeUtils.applyTheme(screen, colorTheme);
        return screen;
    }

    @Test
    public void formatStringsTakeTheArgumentsTheirCallersPass() {
        // HistoryFragment: getString(R.string.d_selected, selected.size())
        assertEquals("3 selected", context.getString(R.string.d_selected, 3));
        // SftpDialogs: getString(R.string.sftp_error_message_remove_file, file, host)
        assertEquals("Could not remove a.txt on host1",
                context.getString(R.string.sftp_error_message_remove_file, "a.txt", "host1"));
        // SnippetHostsFragment: String.format(getString(R.string.run_snippet_on_targets), title, count)
        assertEquals("Run uptime on 2 targets",
                String.format(context.getString(R.string.run_snippet_on_targets), "uptime", 2));
        // TeamTrialDBEntitiesRepository: getQuantityString(R.plurals.number_of_hosts_in_group, n, n)
        assertEquals("1 host", context.getResources()
                .getQuantityString(R.plurals.number_of_hosts_in_group, 1, 1));
        // The count is passed twice: once to choose the quantity form and once as the format
        // argument. 1 gives "host" and 5 gives "hosts".
        assertEquals("5 hosts", context.getResources()
                .getQuantityString(R.plurals.number_of_hosts_in_group, 5, 5));
        // ManyGroupsSharedInvitationsFragment: MessageFormat.format(getString(R.string.hosts_plurals), count)
        assertEquals("7 hosts",
                java.text.MessageFormat.format(context.getString(R.string.hosts_plurals), 7));
        // hosts_plurals is a MessageFormat pattern, not an Android plural, so the pattern itself
        // chooses the form: 1 gives "host", while 0 and 7 give "hosts".
        assertEquals("1 host", java.text.MessageFormat.format(context.getString(R.string.hosts_plurals), 1));
        assertEquals("0 hosts", java.text.MessageFormat.format(context.getString(R.string.hosts_plurals), 0));
    }

    @Test
    public void eachThemeGivesTheAppsAttributesTheirOwnValues() {
        // 0, 1 and 7 are stored theme choices. Choice 0 gives a black toolbar element colour, and
        // choices 1 and 7 both give white.
        assertEquals(Color.BLACK, ThemeUtils.resolveThemeColor(themed(0), R.attr.toolbarElementColor));
        assertEquals(Color.WHITE, ThemeUtils.resolveThemeColor(themed(1), R.attr.toolbarElementColor));
        assertEquals(Color.WHITE, ThemeUtils.resolveThemeColor(themed(7), R.attr.toolbarElementColor));
        // Under choice 1 the accent colour must equal palette_green as read from the plain
        // context.
        assertEquals(ContextCompat.getColor(context, R.color.palette_green),
                ThemeUtils.resolveThemeColor(themed(1), R.attr.colorAccent));
        // resolveThemeResourceId returns the id the attribute points to, so the result is compared
        // with a drawable id, not with a colour.
        assertEquals(R.drawable.circle_btn_inactive,
                ThemeUtils.resolveThemeResourceId(themed(0), R.attr.circleButtonBackground));
    }

    @Test
    public void settingsScreenHoldsEachKeyTheSettingsCodeFindsWithItsType() {
        // The preferences are inflated under the app's dark style. Passing null as the last
        // argument makes inflateFromResource build a new PreferenceScreen root.
        Context themed = new ContextThemeWrapper(context, R.style.TermiusDark);
        PreferenceScreen screen = new PreferenceManager(themed)
                .inflateFromResource(themed, R.xml.preferences, null);

        // Lookups go one category at a time. A key that is missing gives null, and the next
        // findPreference call then fails.
        PreferenceCategory terminal = screen.findPreference(context.getString(R.string.settings_key_category_terminal));
        // The generic findPreference casts to ListPreference here, so a preference of another type
        // fails with ClassCastException.
        ListPreference hotkeys = terminal.findPreference(context.getString(R.string.settings_key_hotkeys_settings));
        // instanceof also rejects null, so this checks both that the key exists and that its type
        // is right.
        assertTrue(terminal.findPreference(context.getString(R.string.settings_key_pinch_to_zoom)) instanceof CheckBoxPreference);
        // HotkeyMatcher and TerminalSettings look the default value up among these values.
        assertEquals(2, Arrays.asList(hotkeys.getEntryValues())
                .indexOf(context.getString(R.string.settings_hotkeys_default_value)));

        PreferenceCategory volume = screen.findPreference(context.getString(R.string.settings_key_volume_category));
        ListPreference volumeUp = volume.findPreference(context.getString(R.string.settings_key_volume_up));
        // BellSettings reads the chosen action under the literal key "volumeUp".
        assertEquals("volumeUp", volumeUp.getKey());
        // This only checks that the volume-up choice has entries to offer.
        assertTrue(volumeUp.getEntries().length > 0);

        PreferenceCategory security = screen.findPreference(context.getString(R.string.settings_key_security_category));
        // The lock mechanism must be a list and identity sync a checkbox.
        assertTrue(security.findPreference(context.getString(R.string.settings_key_lock_mechanism)) instanceof ListPreference);
        assertTrue(security.findPreference(context.getString(R.string.settings_key_sync_identities)) instanceof CheckBoxPreference);

        // SecuritySettingsPreferences pairs the lock times with their values by index.
        assertEquals(context.getResources().getStringArray(R.array.time_pin_code).length,
                context.getResources().getStringArray(R.array.time_pin_code_values).length);
        // Only the first two lock-time values are compared, since copyOf cuts the array to length
        // 2.
        assertArrayEquals(new String[] {"0", "1"}, Arrays.copyOf(
                context.getResources().getStringArray(R.array.time_pin_code_values), 2));
    }
}
