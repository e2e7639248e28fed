/*
 * Checks that Robolectric starts the app under TermiusApplication, and that the launcher screen,
 * once set up, starts SshNavigationDrawerActivity and finishes itself.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.server.auditor.ssh.client.app.TermiusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The start: the manifest's Application, then the launcher, which hands over to the main window. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void launcherStartsUnderTheAppsApplicationAndOpensTheMainWindow() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TermiusApplication);
        // getInstance returns the object the runtime created, so the static instance is set while
        // the application is created.
        assertSame(RuntimeEnvironment.getApplication(), TermiusApplication.getInstance());

        ActivityController<SplashScreenActivity> launcher =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // Robolectric records the started intent on the application's shadow instead of starting
        // the activity, so the test reads it from there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity",
                next.getComponent().getClassName());
        // The launcher finishes, so going back does not return to it.
        assertTrue(launcher.get().isFinishing());
    }
}
