package com.server.auditor.ssh.client.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opens the main window for a test as Android would: with the app's session storage service bound (Robolectric runs none by itself). */
public final class MainWindowHost {

    private MainWindowHost() {
    }

    public static SshNavigationDrawerActivity open() {
        return start().get();
    }

    public static ActivityController<SshNavigationDrawerActivity> start() {
        return start(null);
    }

    /** Opens it with the intent the app sends it (a launcher shortcut's CONNECT_HOST, ...). */
    public static ActivityController<SshNavigationDrawerActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));
        ActivityController<SshNavigationDrawerActivity> main =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** An intent sent to the running main window as Android hands it on: paused, onNewIntent, resumed. */
    public static void send(ActivityController<SshNavigationDrawerActivity> window, Intent intent) {
        window.pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen, opened with the drawer's settings item. */
    public static FingerprintHelper openSettings(SshNavigationDrawerActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView bottomItems = main.findViewById(R.id.nav_view_bottom);
        bottomItems.getMenu().performIdentifierAction(R.id.settings_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the end of the drawer's closing slide
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (FingerprintHelper) shown.getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The value picked in a list setting's dialog. */
    public static void choose(ListPreference preference, String value) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = preference.findIndexOfValue(value);
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
