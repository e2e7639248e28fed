package com.server.auditor.ssh.client.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
        return start(null);
    }

    /** The main window opened with this intent (a link, a file), as the system starts it. */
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
}
