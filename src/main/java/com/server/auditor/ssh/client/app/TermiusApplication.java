package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.server.auditor.ssh.client.app.migrations.PreferencesMigrator;
import com.server.auditor.ssh.client.pincode.PinLockManager;
import com.server.auditor.ssh.client.shortcuts.ShortcutsDbPopulator;

import io.sentry.SentryEvent;

// The Application: holds the app context for the static getters, the process-wide flags
// (background, authorization, sync, lock), and on start registers the activity tracker and
// brings the stored preferences up to date.
public class TermiusApplication extends AppComponentApplication {

    public static final String ANONYMOUS_USER_KEY = "anonymous_user_key";

    public static volatile boolean splashScreenCreated;

    private static TermiusApplication instance;
    private static volatile boolean inBackground = true;
    private static volatile boolean authorized;
    private static volatile boolean needsAuthentication;
    private static volatile boolean syncInProgress;
    private static volatile boolean lockRequested;
    private static volatile boolean rooted;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        AppSettings.reset();
        boolean firstStart = !AppSettings.getInstance().getPreferences().contains("preferences_version");
        PreferencesMigrator.migrate(AppSettings.getInstance().getPreferences());
        if (firstStart) {
            setUpFirstStart();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // The image views of the onboarding and new-crypto screens (SimpleDraweeView) need Fresco. Its native
        // libraries (memory chunks, transcoder) do not load here: the pipeline keeps images in Java memory.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        // The default FirebaseApp (the push token of the main window), from the google_* values.
        com.google.firebase.FirebaseApp.initializeApp(this);
    }

    // A new install starts as after a logout: no app lock set (the disabled codes the lock checks compare
    // against) and the default shortcut sets of the extra-keys row.
    private static void setUpFirstStart() {
        PinLockManager.storeDisabledLocks(AppSettings.getInstance().getKeyValueStorage());
        ShortcutsDbPopulator.populateShortcuts(true);
    }

    public static TermiusApplication getInstance() {
        return instance;
    }

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return getTermiusAppContext();
    }

    public static Context getContext() {
        return getTermiusAppContext();
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public static void setInBackground(boolean background) {
        inBackground = background;
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    public static void setAuthorized(boolean value) {
        authorized = value;
    }

    public static boolean isNeedsAuthentication() {
        return needsAuthentication;
    }

    public static void setNeedsAuthentication(boolean value) {
        needsAuthentication = value;
    }

    public static boolean isSyncInProgress() {
        return syncInProgress;
    }

    public static void setSyncInProgress(boolean value) {
        syncInProgress = value;
    }

    public static boolean isLockRequested() {
        return lockRequested;
    }

    static void setLockRequested(boolean value) {
        lockRequested = value;
    }

    public static void setRooted() {
        rooted = true;
    }

    // The rooted-device flag, under the name the notifications' warning reads it (DebugFlagProvider):
    // set by setRooted() (the debug panel's switch).
    public static boolean isDebug() {
        return rooted;
    }

    // The terminal bell is on by default.
    public static boolean isBellDefaultEnabled() {
        return true;
    }

    // Before Sentry sends an event: the event goes as it is.
    static SentryEvent access$19100(SentryEvent event, Object hint) {
        return event;
    }
}
