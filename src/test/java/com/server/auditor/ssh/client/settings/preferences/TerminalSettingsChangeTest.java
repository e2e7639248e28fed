package com.server.auditor.ssh.client.settings.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.server.auditor.ssh.client.settings.SettingsFragment;
import com.server.auditor.ssh.client.terminal.settings.TerminalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 32 (settings): the terminal emulation picked in the main window's settings screen is the one
 * the terminal's settings read for the next session.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSettingsChangeTest {

    @Test
    public void emulationPickedInSettingsIsWhatTheTerminalSettingsRead() {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView bottomItems = main.findViewById(R.id.nav_view_bottom);
        bottomItems.getMenu().performIdentifierAction(R.id.settings_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the end of the drawer's closing slide
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof SettingsFragment);
        FingerprintHelper screen = (FingerprintHelper)
                shown.getChildFragmentManager().findFragmentById(R.id.content_frame);

        ListPreference emulation = screen.findPreference(main.getString(R.string.settings_key_emulation_type));
        emulation.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int vt100 = emulation.findIndexOfValue("vt100");
        dialog.getListView().performItemClick(null, vt100, vt100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("vt100", emulation.getSummary().toString());
        // The screen size is given: Robolectric's fonts measure no height to derive it from.
        TerminalSettings terminal = new TerminalSettings(AppSettings.getInstance().getSharedPreferences(),
                main.getAssets(), null, 1080, 1920, 80, 24, main.getResources().getDisplayMetrics().scaledDensity);
        assertEquals("vt100", terminal.getEmulationKey());
    }
}
