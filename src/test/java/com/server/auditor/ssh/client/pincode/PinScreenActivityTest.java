/*
 * Drives PinScreenActivity under Robolectric, either built directly from an intent with an action
 * or started by the main window and rebuilt from the intent it recorded. Robolectric only records
 * started activities, so nextStarted pulls the intent from the application's queue, and chooseLock
 * and returnFromBackground build the screen from it. close hands a set screen's result back to the
 * main window. Input goes through type and draw, and each step idles the main looper so posted
 * work runs before the assertions; lockout time is advanced with idleFor.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The lock screen as PinLockManager opens it: the stored 4-digit PIN typed on its keypad; a 4-digit PIN and
 * a pattern set from the main window's security settings and asked for when the app comes back from the background;
 * a signed-in account's master password (checked by the sign-in stand-in) and, with the settings' box on, a fingerprint
 * (Robolectric's biometric shadows) in place of the PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PinScreenActivityTest {

    /**
     * Tests that never sign this account in run signed out, which is why the first test finds no
     * master password option.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    /**
     * Key of the locked flag; the same string is passed to writeFlag and readFlag along with the
     * value.
     */
    private static final String APP_LOCKED = "6170705F6C6F636B6564";
    /**
     * Indexed by digit value: entry 0 is the 0 key and entry 9 the 9 key.
     */
    private static final int[] DIGIT_BUTTONS = {R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2,
            R.id.buttonNumPin3, R.id.buttonNumPin4, R.id.buttonNumPin5, R.id.buttonNumPin6,
            R.id.buttonNumPin7, R.id.buttonNumPin8, R.id.buttonNumPin9};

    /**
     * setup runs create, start and resume, and the idle lets posted work finish before any typing.
     */
    private static PinScreenActivity openLockScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class)
                .setAction("pin_screen_action_enter");
        PinScreenActivity activity = Robolectric.buildActivity(PinScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character into its index, so '5' taps DIGIT_BUTTONS[5]; any
            // character outside 0-9 throws ArrayIndexOutOfBoundsException.
            MainWindowHost.tapOnScreen(activity.findViewById(DIGIT_BUTTONS[digit - '0']));
        }
    }

    @Test
    public void rightPinUnlocksAndWrongPinIsRefused() {
        // The FourDigitPinCode is made only to read its storage key; the value is the hashed form
        // that entered digits are compared against.
        AppSettings.getInstance().getKeyValueStorage().putBytes(new FourDigitPinCode(null).storageKey(),
                CharBytesConverter.hash("2580").getBytes(StandardCharsets.UTF_8));

        // Marks the app locked so the test can see the unlock clear the flag.
        AppSettings.getInstance().getKeyValueStorage().putBytes(APP_LOCKED,
                PinCodeHelper.writeFlag(true, APP_LOCKED).getBytes(StandardCharsets.UTF_8));

        PinScreenActivity unlocked = openLockScreen();
        type(unlocked, "2580");
        // The right PIN finishes the screen once the fourth digit is typed, with no separate
        // confirm.
        assertTrue(unlocked.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlocked).getResultCode());
        // the app is no longer locked (the main window and the terminal wait for this flag)
        assertFalse(PinCodeHelper.readFlag(new String(AppSettings.getInstance().getKeyValueStorage()
                .getBytes(APP_LOCKED, new byte[0]), StandardCharsets.UTF_8), APP_LOCKED, true));

        PinScreenActivity refused = openLockScreen();
        type(refused, "2581");
        assertFalse(refused.isFinishing());
        TextView error = refused.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(refused.getString(R.string.pin_code_wrong), error.getText().toString());
        // The keypad is disabled at once after a wrong PIN, before any time passes.
        assertFalse(refused.findViewById(R.id.buttonNumPin1).isEnabled());
        // signed out: no master password to unlock with
        assertFalse(refused.findViewById(R.id.unlock_with_master_password).isShown());

        // the same open screen once the minute's lockout is over: the digits again, the message gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 seconds is just past the one-minute lockout, so the keypad is back.
        assertTrue(refused.findViewById(R.id.buttonNumPin1).isEnabled());
        assertFalse(error.isShown());
        // a wrong PIN still counts: two minutes now, counted down on the screen
        type(refused, "2581");
        // The second lockout lasts 120 seconds, so after 61 of them the keypad is still off and
        // the message is built with 120 - 61 = 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(refused.findViewById(R.id.buttonNumPin1).isEnabled());
        assertEquals(refused.getString(R.string.pin_code_locked, 59), error.getText().toString());
        // Another 60 seconds makes 121, past the 120-second lockout, so the right PIN is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        type(refused, "2580");
        assertTrue(refused.isFinishing());
    }

    @Test
    public void theMasterPasswordUnlocksASignedInAccountAndAWrongOneIsRefused() throws Exception {
        account.signIn("Free");
        // The password given here is the one the unlock accepts below; any other is refused.
        account.startSignIn("correct horse");
        // while a PIN is being set the master password is not offered
        PinScreenActivity setting = Robolectric.buildActivity(PinScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class)
                        .setAction("pin_screen_action_set_code_4")).setup().get();
        // The set-code action opens the screen for choosing a new PIN, where the master password
        // option stays hidden even with an account signed in.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(setting.findViewById(R.id.unlock_with_master_password).isShown());

        AppSettings.getInstance().getKeyValueStorage().putBytes(new FourDigitPinCode(null).storageKey(),
                CharBytesConverter.hash("2580").getBytes(StandardCharsets.UTF_8));
        PinScreenActivity lock = openLockScreen();
        // With an account signed in, the enter screen shows the master password option.
        assertTrue(lock.findViewById(R.id.unlock_with_master_password).isShown());
        lock.findViewById(R.id.unlock_with_master_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView password = MainWindowHost.onScreen(lock.findViewById(R.id.password_edit_field));
        TextView error = lock.findViewById(R.id.error_text);
        password.setText("wrong horse");
        MainWindowHost.tapOnScreen(lock.findViewById(R.id.unlock_button));
        // idleMainLooperUntil idles the looper until the condition holds; its result is asserted,
        // so the check must end with the error shown.
        assertTrue(SignedInAccount.idleMainLooperUntil(error::isShown));
        assertEquals(lock.getString(R.string.new_crypto_migration_invalid_password), error.getText().toString());
        // A wrong password leaves the screen open for another try.
        assertFalse(lock.isFinishing());
        MainWindowHost.onScreen(password).setText("correct horse");
        MainWindowHost.tapOnScreen(lock.findViewById(R.id.unlock_button));
        assertTrue(SignedInAccount.idleMainLooperUntil(lock::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void aFingerprintUnlocksWhenTheSettingsBoxIsOnAndARefusedOneLeavesThePinEntry() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        // the device: its normal permissions granted at install, a fingerprint enrolled
        Application app = RuntimeEnvironment.getApplication();
        // Together with setCanAuthenticate on the shadow BiometricManager, this makes the device
        // report a usable fingerprint.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
        SshNavigationDrawerActivity main = window.get();
        FingerprintHelper settings = MainWindowHost.openSettings(main);
        ActivityController<PinScreenActivity> set =
                chooseLock(settings.findPreference(main.getString(R.string.settings_key_lock_mechanism)), "4 digit PIN code");
        // The new PIN is typed twice, to enter and to confirm, before the screen finishes.
        type(set.get(), "2580");
        type(set.get(), "2580");
        close(main, set);

        // the box off: no fingerprint offered
        ActivityController<PinScreenActivity> withoutIt = returnFromBackground(window);
        // With the box still off, the fingerprint icon is hidden and the PIN alone unlocks.
        assertFalse(withoutIt.get().findViewById(R.id.fingerprint_icon).isShown());
        type(withoutIt.get(), "2580");
        assertTrue(withoutIt.get().isFinishing());
        // Torn down so the next return builds a new lock screen.
        withoutIt.pause().stop().destroy();

        CheckBoxPreference box = settings.findPreference(main.getString(R.string.settings_key_touch_id));
        box.performClick();
        assertTrue(box.isChecked());
        PinScreenActivity lock = returnFromBackground(window).get();
        View fingerprint = lock.findViewById(R.id.fingerprint_icon);
        assertTrue(fingerprint.isShown());
        // The icon opens the biometric prompt, which the shadow then fails with a lockout error.
        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        // A refused fingerprint leaves the screen open, shows the prompt's message text unchanged
        // and keeps the keypad enabled for the PIN.
        assertFalse(lock.isFinishing());
        assertEquals("Too many attempts", ((TextView) lock.findViewById(R.id.error_text)).getText().toString());
        assertTrue(lock.findViewById(R.id.buttonNumPin1).isEnabled());

        // A second prompt, this time authenticated, finishes the screen with RESULT_OK.
        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(SignedInAccount.idleMainLooperUntil(lock::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void endTheLockout() {
        // a wrong PIN's lockout is kept in static fields, which outlive the test's app
        new PinAttemptLimiter(AppSettings.getInstance().getKeyValueStorage()).startLockout();
    }

    private static Intent nextStarted(Class<?> screen) {
        // Idles first so pending starts are recorded, then discards started intents for other
        // screens until one names this screen's class.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Settings, Security, "App lock": the lock type, locking immediately; the screen that sets it. */
    private static ActivityController<PinScreenActivity> chooseLock(ListPreference lock, String type) {
        // choose sets the lock type; the dialog that follows then gets a click on its first item,
        // position 0.
        MainWindowHost.choose(lock, type);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The screen is built from the intent the settings started, since Robolectric does not
        // launch it.
        ActivityController<PinScreenActivity> screen =
                Robolectric.buildActivity(PinScreenActivity.class, nextStarted(PinScreenActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The set screen closed: its result to the settings. */
    private static void close(SshNavigationDrawerActivity main, ActivityController<PinScreenActivity> screen) {
        assertTrue(screen.get().isFinishing());
        // Delivers the screen's result code to the main window as an activity result, with no data
        // intent.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(), null);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app goes to the background and comes back: the lock screen it opens. */
    private static ActivityController<PinScreenActivity> returnFromBackground(ActivityController<SshNavigationDrawerActivity> window) {
        // Pausing and stopping, then restarting and resuming the main window is the trip to the
        // background and back that starts the lock screen.
        window.pause().stop();
        window.restart().resume();
        Intent lock = nextStarted(PinScreenActivity.class);
        // The screen opened on return is the enter screen, not a set screen.
        assertEquals("pin_screen_action_enter", lock.getAction());
        ActivityController<PinScreenActivity> screen = Robolectric.buildActivity(PinScreenActivity.class, lock).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A finger drawn over these dots (0 to 8, row by row) of the pattern grid. */
    private static void draw(Activity activity, int... dots) {
        View grid = activity.findViewById(R.id.lock_pattern_view);
        // Each dot's cell is a third of the grid's width and height.
        float width = grid.getWidth() / 3f;
        float height = grid.getHeight() / 3f;
        // dots.length + 1 events: DOWN on the first dot, a MOVE to each following dot, and UP on
        // the last, whose index Math.min keeps in range.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Centre of a dot's cell: column dot % 3 and row dot / 3, plus half a cell, so dot 5
            // lands at 2.5 widths and 1.5 heights; the loop index is the event time.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (dot % 3 + 0.5f) * width, (dot / 3 + 0.5f) * height, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListPreference appLock(SshNavigationDrawerActivity main) {
        return MainWindowHost.openSettings(main).findPreference(main.getString(R.string.settings_key_lock_mechanism));
    }

    @Test
    public void fourDigitPinSetInTheSecuritySettingsIsAskedForOnReturn() {
        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
        SshNavigationDrawerActivity main = window.get();
        ListPreference lock = appLock(main);
        // a new install has no lock
        assertEquals("Disabled", lock.getSummary().toString());

        ActivityController<PinScreenActivity> set = chooseLock(lock, "4 digit PIN code");
        type(set.get(), "2580");
        type(set.get(), "2581");
        // Confirming with a different PIN shows the mismatch message and keeps the set screen
        // open.
        assertEquals(main.getString(R.string.pin_code_mismatch),
                ((TextView) set.get().findViewById(R.id.error_text)).getText().toString());
        // After the mismatch the PIN is typed twice again, to enter and to confirm.
        type(set.get(), "2580");
        type(set.get(), "2580");
        close(main, set);
        // Immediately matches the first dialog item that chooseLock clicks.
        assertEquals(main.getString(R.string.app_lock_method_is_set_to_lock_after_time, "4 digit PIN code", "Immediately"),
                lock.getSummary().toString());

        PinScreenActivity unlock = returnFromBackground(window).get();
        type(unlock, "2580");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void patternSetInTheSecuritySettingsIsAskedForOnReturn() {
        ActivityController<SshNavigationDrawerActivity> window = MainWindowHost.start();
        SshNavigationDrawerActivity main = window.get();
        ListPreference lock = appLock(main);

        ActivityController<PinScreenActivity> set = chooseLock(lock, "Pattern lock");
        // Dots 0, 1, 2, 5, 8 run along the top row and down the right column, drawn twice to set
        // and confirm.
        draw(set.get(), 0, 1, 2, 5, 8);
        draw(set.get(), 0, 1, 2, 5, 8);
        close(main, set);
        assertEquals(main.getString(R.string.app_lock_method_is_set_to_lock_after_time, "Pattern lock", "Immediately"),
                lock.getSummary().toString());

        PinScreenActivity unlock = returnFromBackground(window).get();
        // Dots 0, 3, 6, 7, 8 run down the left column and along the bottom, a different pattern,
        // so it is refused.
        draw(unlock, 0, 3, 6, 7, 8);
        assertFalse(unlock.isFinishing());
        TextView error = unlock.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(unlock.getString(R.string.pin_code_wrong), error.getText().toString());
        // The set pattern, drawn right after the refusal, still unlocks.
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
    }
}
