package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start reaches the main window: the manifest's Application, the launcher, then SshNavigationDrawerActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowStartTest {

    @Test
    public void launcherOpensTheMainWindowWhichSendsAFirstLaunchToTheWelcomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TermiusApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        // Robolectric runs no service by itself: the session storage service the main window binds is the real one.
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));

        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SshNavigationDrawerActivity.class.getName(), next.getComponent().getClassName());

        SshNavigationDrawerActivity main =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertNotNull(drawer.getMenu().findItem(R.id.terminals_nav_item));

        // Nobody is signed in and the onboarding was never seen: the main window opens the welcome screen.
        List<String> started = new ArrayList<>();
        Intent welcomeIntent = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
            if (intent.getComponent() != null && WelcomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
                welcomeIntent = intent;
            }
        }
        assertTrue(started.toString(), started.contains(WelcomeActivity.class.getName()));

        // The welcome screen opens with its image (Fresco, started by the Application) and its choices.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        assertFalse(welcome.isFinishing());
        assertNotNull(welcome.findViewById(R.id.center_image));
        assertEquals(welcome.getString(R.string.get_started),
                ((TextView) welcome.findViewById(R.id.create_account_button)).getText().toString());
    }
}
