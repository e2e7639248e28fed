/*
 * main runs the nested Run test through JUnitCore, so Robolectric builds the manifest's
 * Application and environment. Run binds the app's SessionStorageService by hand, then follows
 * activities starting from the launcher intent. For each one it builds the activity, prints its
 * visible texts and takes the next intent it started. It stops after five screens, when no
 * activity is started, or when a class cannot be loaded. main sets a default shell property first,
 * prints any failure trace and exits with status 0 on success or 1 otherwise.
 */
package com.server.auditor.ssh.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.app.AppSettings;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would, under Robolectric: the Application named in the manifest, then
 * the launcher activity, then each activity it hands over to; prints what each screen shows.
 * Run: see the README's Start section.
 */
public final class StartProgram {

    /**
     * Only the static main is used, so no instance is made.
     */
    private StartProgram() {
    }

    public static void main(String[] args) {
        // local terminals start this machine's shell, unless -Dtermius.localShell names another
        if (System.getProperty(AppSettings.LOCAL_SHELL_PROPERTY) == null) {
            // The property is set before the run so it is in place when the app reads it. A value
            // already given with -D is kept.
            System.setProperty(AppSettings.LOCAL_SHELL_PROPERTY, "/bin/sh");
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher intent's component names the first activity. A missing launcher intent
            // would throw here.
            String next = launcher.getComponent().getClassName();
            // Robolectric, the host here, runs no service by itself: the session storage service that the
            // main window binds is the app's own.
            SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
            // After this, a bindService call for that component gets the binder of the service
            // built above.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), SessionStorageService.class),
                    sessions.onBind(new Intent()));
            // At most five screens are visited, and the loop ends early once no further activity
            // was started.
            for (int step = 0; step < 5 && next != null; step++) {
                Class<? extends Activity> type;
                try {
                    // Only ClassNotFoundException is caught. A class that is not an Activity
                    // throws ClassCastException from asSubclass and fails the run.
                    type = Class.forName(next).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("Next screen: " + next + " is not in the build yet (sources-not-yet-built.txt)");
                    return;
                }
                // setup() drives the activity through create, start, postCreate, resume and
                // visible.
                Activity activity = Robolectric.buildActivity(type).setup().get();
                System.out.println("Screen: " + next + (activity.isFinishing() ? " (finished)" : ""));
                printTexts(activity.getWindow().getDecorView(), "  ");
                // getNextStartedActivity takes the oldest started intent not yet consumed, so if a
                // screen starts several, they are followed in that order.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                next = started == null || started.getComponent() == null ? null : started.getComponent().getClassName();
            }
        }

        private static void printTexts(View view, String indent) {
            // A view that is not visible is skipped along with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Empty texts are not printed, and every depth uses the same indent, so the output is
            // a flat list.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i), indent);
                }
            }
        }
    }
}
