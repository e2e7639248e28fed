package com.server.auditor.ssh.client.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the main window for a test as Android would: with the app's session storage service bound (Robolectric runs none by itself). */
public final class MainWindowHost {

    private MainWindowHost() {
    }

    public static SshNavigationDrawerActivity open() {
        return start().get();
    }

    public static ActivityController<SshNavigationDrawerActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));
        ActivityController<SshNavigationDrawerActivity> main =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the button of the main window's floating menu (shown, as the screen set it up) that has this label. */
    public static void tapFloatingMenuButton(SshNavigationDrawerActivity main, String label) {
        FloatingActionMenu menu = main.findViewById(R.id.floating_action_menu);
        if (menu.isMenuButtonHidden()) {
            throw new AssertionError("the floating menu is hidden");
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no floating menu button " + label);
    }

    /** Opens a section of the main window as a user picks it in the drawer. */
    public static void openSection(SshNavigationDrawerActivity main, int navItemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItemId, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the end of the drawer's closing slide
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the main window shows. */
    public static Fragment shown(SshNavigationDrawerActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types into a field of the screen the main window shows. */
    public static void type(SshNavigationDrawerActivity main, int fieldId, String text) {
        ((EditText) shown(main).requireView().findViewById(fieldId)).setText(text);
    }
}
