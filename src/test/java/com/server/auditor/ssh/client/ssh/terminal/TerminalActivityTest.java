package com.server.auditor.ssh.client.ssh.terminal;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.appLeft;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.enter;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.rowOf;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitForSized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.FingerprintGestureController;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Vibrator;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.utils.FingerprintGesturesService;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

/**
 * The terminal screen as the app opens it: a saved host of the tests' SSH server connected from the main window
 * (its launcher shortcut, CONNECT_HOST), the screen built from the intent TerminalConnectionManager starts, keys
 * typed through the terminal view, the side panel, the completion popup and the selection's actions used as a
 * user touches them.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public SignedInAccount account = new SignedInAccount();

    private Application application;
    private Path home;
    private LocalSshServer server;

    @Before
    public void startServer() throws Exception {
        application = RuntimeEnvironment.getApplication();
        home = folder.newFolder("home").toPath();
        server = new LocalSshServer(home);
        bindSessionStorage(application);
        unlocked();
    }

    @After
    public void stopServer() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        server.close();
    }

    /** The part of the completion popup's first candidate that it shows as typed (in bold). */
    private static String typedPart(PopupWindow popup) {
        if (popup == null || !popup.isShowing()) {
            return "";
        }
        CharSequence text = ((TextView) popup.getContentView().findViewById(R.id.row1_text1)).getText();
        StyleSpan[] bold = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), StyleSpan.class) : new StyleSpan[0];
        return bold.length == 0 ? "" : text.subSequence(0, ((Spanned) text).getSpanEnd(bold[0])).toString();
    }

    private static void pressRowKey(TerminalActivity activity, String label) {
        ViewGroup row = activity.findViewById(R.id.additional_keyboard_container);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView key = (TextView) row.getChildAt(i);
            if (label.contentEquals(key.getText())) {
                key.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + label + " on the extra-keys row");
    }

    @Test
    public void twoHostsOpenOnTheScreenAndTheMenuEndsOne() throws Exception {
        long first = saveSshHost(server, "first");
        saveSshHost(server, "second");
        Intent firstIntent = connectFromMainWindow(application, first, true);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup();
        TerminalActivity terminal = screen.get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        runs(view, "echo one-$((1+1))", "one-2");

        // the side panel's quick connect (its toolbar's menu) opens the other saved host, typed in part
        ((DrawerLayout) terminal.findViewById(R.id.terminal_drawer_layout)).openDrawer(GravityCompat.END);
        shadowOf(terminal).clickMenuItem(R.id.terminal_quick_connect);
        waitFor("the used host offered", () -> row(terminal.findViewById(R.id.suggestion_recycler_view), "first") != null);
        ((EditText) terminal.findViewById(R.id.quick_connect_edit_text)).setText("sec");
        RecyclerView suggestions = terminal.findViewById(R.id.suggestion_recycler_view);
        waitFor("the saved host found", () -> row(suggestions, "second") != null);
        row(suggestions, "second").performClick();
        screen.newIntent(startedActivity(application, TerminalActivity.class));
        runs(view, "echo two-$((2+2))", "two-4");
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());

        // the menu's Close ends the shown session and closes the screen; the other stays
        shadowOf(terminal).clickMenuItem(R.id.close_connection);
        waitFor("the screen to close", terminal::isFinishing);
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        // opened again for the first session (TerminalConnectionManager's intent), it shows it; for a closed one it closes
        assertFalse(Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup().get().isFinishing());
        SessionManager.getInstance().disconnectAllTerminalSessions();
        waitFor("the sessions to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        assertTrue(Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup().get().isFinishing());
    }

    @Test
    public void exitTypedEndsThatSessionAndClosesItsScreen() throws Exception {
        Intent firstIntent = connectFromMainWindow(application, saveSshHost(server, "first"), true);
        Intent secondIntent = connectFromMainWindow(application, saveSshHost(server, "second"), false);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup();
        TerminalView view = screen.get().findViewById(R.id.terminalView);
        runs(view, "echo one-$((1+1))", "one-2");
        screen.newIntent(secondIntent);
        // an exit of a shell started in the session's shell ends only that one: the session stays
        runs(view, "sh -c exit; echo two-$((2+2))", "two-4");
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());

        type(view, "exit");
        enter(view);
        waitFor("the screen to close", screen.get()::isFinishing);
        assertEquals(List.of(firstIntent.getIntExtra("parameter_history", -1)), SessionManager.getInstance().getTerminalSessionIds());
    }

    @Test
    public void theHostsBellVibrates() throws Exception {
        TerminalView view = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get().findViewById(R.id.terminalView);
        runs(view, "printf '\\a'; echo bell-$((1+1))", "bell-2");
        // the bell settings as a new install has them: on, with vibration and sound
        waitFor("the bell's vibration", () -> shadowOf(application.getSystemService(Vibrator.class)).getMilliseconds() == 100);
    }

    @Test
    public void completionOffersTheHistorySelectionCopiesAndTheRowSendsKeys() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        for (String history : new String[]{".bash_history", ".sh_history"}) {
            Files.write(home.resolve(history), "whoami\n".getBytes(StandardCharsets.UTF_8));
        }
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        waitForSized(view);
        waitFor("the shell's history", () -> !SessionManager.getInstance()
                .getActiveConnection(terminal.getSessionId()).getHistoryCommands().isEmpty());

        // the completion popup offers the history's command for what is typed, key by key; a tap completes it
        for (String typed : new String[]{"w", "wh", "who"}) {
            type(view, typed.substring(typed.length() - 1));
            waitFor(typed + " echoed", () -> rowOf(view, typed) >= 0);
        }
        waitFor("the completion popup for who", () -> typedPart(shadowOf(application).getLatestPopupWindow()).equals("who"));
        TextView candidate = shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.row1_text1);
        assertEquals("whoami", candidate.getText().toString());
        ((View) candidate.getParent()).performClick();
        enter(view);
        String user = System.getProperty("user.name");
        waitFor("whoami's output", () -> rowOf(view, user) >= 0);

        // a long press on the output selects it; Copy puts it on the clipboard
        float x = view.getPaddingLeft() + view.getTerminalSettings().getAverageWidth() * 1.5f;
        float y = view.getPaddingTop() + view.getTerminalSettings().getCellHeight() * (rowOf(view, user) + 0.5f);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        terminal.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) terminal.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, !copied.isEmpty() && user.startsWith(copied));
        assertEquals(View.GONE, terminal.findViewById(R.id.terminal_action_layout).getVisibility());

        // the row's keys and Ctrl with a typed key reach the host as a terminal sends them
        Path keys = home.resolve("keys");
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(keys));
        pressRowKey(terminal, "^C");
        pressRowKey(terminal, "↑");
        pressRowKey(terminal, "←");
        pressRowKey(terminal, "Ctrl");
        type(view, "c");
        waitFor("the keys on the host", () -> read(keys).replace("\n", "").equals("\u0003\u001b[A\u001b[D\u0003"));
    }

    /** The settings screen (drawer → Settings) of a new main window. */
    private FingerprintHelper settings() {
        return MainWindowHost.openSettings(MainWindowHost.open());
    }

    private <T extends Preference> T setting(FingerprintHelper settings, int key) {
        return settings.findPreference(application.getString(key));
    }

    /** A session of a saved host opened from the main window, with its shell reading the keys it gets into ~/keys. */
    private ActivityController<TerminalActivity> sessionReadingKeys(Intent intent) throws Exception {
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
        TerminalView view = screen.get().findViewById(R.id.terminalView);
        waitForSized(view);
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(home.resolve("keys")));
        return screen;
    }

    @Test
    public void fingerprintSwipesSendTheKeysChosenForTheirDirections() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        // a device with a fingerprint enrolled, the app allowed to use it
        shadowOf(application).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ((ShadowBiometricManager) Shadow.extract(application.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        SshNavigationDrawerActivity main = MainWindowHost.open();
        FingerprintHelper settings = MainWindowHost.openSettings(main);
        setting(settings, R.string.settings_key_fingerprint_enable).performClick();
        // the app asks for its gesture service, which the user turns on in Android's accessibility settings
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent accessibility = shadowOf(main).getNextStartedActivity();
        for (; !Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(accessibility.getAction());
                accessibility = shadowOf(main).getNextStartedActivity()) {
        }
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        service.setComponentName(new ComponentName(application, FingerprintGesturesService.class));
        shadowOf(application.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(service));
        shadowOf(main).receiveResult(accessibility, Activity.RESULT_CANCELED, null);
        MainWindowHost.choose(setting(settings, R.string.settings_key_fingerprint_swipe_up), "^C");
        MainWindowHost.choose(setting(settings, R.string.settings_key_fingerprint_swipe_left), "Tab");
        assertEquals("Disabled", setting(settings, R.string.settings_key_fingerprint_swipe_right).getSummary().toString());

        sessionReadingKeys(connectFromMainWindow(application, saveSshHost(server, "first"), true));
        // Android connects the service and hands it the sensor's swipes
        FingerprintGesturesService gestures = Robolectric.setupService(FingerprintGesturesService.class);
        ReflectionHelpers.callInstanceMethod(gestures, "onServiceConnected");
        for (int swipe : new int[]{FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP,
                FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT,
                FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT}) {
            gestures.getFingerprintGestureController().onGesture(swipe);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the swipe right (Disabled) sends nothing
        waitFor("the keys on the host", () -> read(home.resolve("keys")).equals("\u0003\t"));
    }

    @Test
    public void volumeKeysAndAShakeSendTheKeysChosenForThem() throws Exception {
        SensorManager sensors = application.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        FingerprintHelper settings = settings();
        MainWindowHost.choose(setting(settings, R.string.settings_key_volume_up), "^C");
        MainWindowHost.choose(setting(settings, R.string.settings_key_volume_down), "^Z");
        MainWindowHost.choose(setting(settings, R.string.settings_key_shake_action), "Esc");

        ActivityController<TerminalActivity> screen = sessionReadingKeys(
                connectFromMainWindow(application, saveSshHost(server, "first"), true));
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        // a move under the threshold (gravity and a little more) sends nothing; a shake sends its key
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{2f, 9.8f, 1f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{35f, 9.8f, 20f}).build());
        waitFor("the keys on the host", () -> read(home.resolve("keys")).equals("\u0003\u001a\u001b"));

        // volume up set to Disabled meanwhile: back on the terminal it is left to the system and sends nothing
        screen.pause();
        MainWindowHost.choose(setting(settings, R.string.settings_key_volume_up), "Disabled");
        screen.resume();
        assertFalse(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        waitFor("the keys on the host", () -> read(home.resolve("keys")).equals("\u0003\u001a\u001b\u001a"));
    }

    @Test
    public void leavingTheAppFromTheTerminalClosesTheSessionsAfterTheChosenTime() throws Exception {
        ListPreference timeout = setting(settings(), R.string.settings_key_background_timeout);
        MainWindowHost.choose(timeout, "30");
        assertEquals("30 seconds", timeout.getSummary().toString());
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup();
        runs(screen.get().findViewById(R.id.terminalView), "echo one-$((1+1))", "one-2");

        // another of the app's screens over the terminal: the session stays
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        screen.restart().resume();

        // the app left from the terminal: the session ends after the 30 seconds
        appLeft(application);
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the session to close", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
