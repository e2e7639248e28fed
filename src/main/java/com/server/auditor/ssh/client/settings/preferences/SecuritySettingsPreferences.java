/*
 * Drives the security settings category: app lock method and delay, biometric unlock, host
 * identity sync, analytics sending and the screenshot timer. Lock state lives in SecureStorage
 * under fixed string keys. A lock method counts as set when its stored bytes differ from the
 * encoded "disabled" marker for that slot. Changing the lock method opens a delay dialog, queues a
 * Runnable in pendingActions under a request code and launches PinScreenActivity through
 * ActivityLauncher. The host must call setActivityLauncher before any change and pass each result
 * to handleActivityResult, which runs the queued action only on RESULT_OK. Screenshot permission
 * is tracked by a LockTimer built during setup.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.valmenex.terminal.utils.TerminalLog;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.interactor.screenshots.LockTimer;
import com.server.auditor.ssh.client.app.time.TimeProvider;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SecuritySettingsPreferences extends BaseSettingsPreferences
        implements Preference.OnPreferenceChangeListener {

    /**
     * Keys into SecureStorage. LOCK_TIME_KEY holds the chosen entry of time_pin_code_values as
     * UTF-8 text, and TOUCH_ID_KEY holds a flag written by PinCodeHelper.
     */
    private static final String TOUCH_ID_KEY = "7573655F746F7563685F6964";
    private static final String LOCK_TIME_KEY = "70696E5F636F64655F74696D65";
    private static final String FOUR_DIGIT_PIN_KEY = "70696E5F73637265656E5F696E74656E745F636F6465";
    private static final String SIX_DIGIT_PIN_KEY = "365F6C656E6774685F70696E5F636F6465";
    private static final String PATTERN_LOCK_KEY = "70696E5F73637265656E5F6C6F636B5F636F6465";

    /**
     * These are compared with the lock list's values in onPreferenceChange and applyLockMethod.
     * Any value other than the first three goes to the disable branch.
     */
    private static final String FOUR_DIGIT_PIN_CODE = "4 digit PIN code";
    private static final String SIX_DIGIT_PIN_CODE = "6 digit PIN code";
    private static final String PATTERN_LOCK = "Pattern lock";
    private static final String DISABLED = "Disabled";

    /**
     * Marker strings, encoded by CharBytesConverter and stored in a code slot to turn that method
     * off. The isXxxSet checks compare against the same encoding.
     */
    private static final String DISABLED_PIN_CODE_6_LENGTH = "disabled_pin_code_6_length";
    private static final String DISABLED_PIN_CODE = "disabled_pin_code";
    private static final String DISABLED_LOCK_PATTERN = "disabled_lock_pattern";

    /**
     * Request codes used as pendingActions keys. The four-digit and six-digit PIN share 1004, so
     * queuing one replaces the other.
     */
    private static final int REQUEST_SET_LOCK_PATTERN = 1001;
    private static final int REQUEST_SET_PIN_CODE = 1004;
    private static final int REQUEST_DISABLE_LOCK_METHODS = 1006;

    private ListPreference lockMechanismPreference;
    private CheckBoxPreference syncIdentitiesPreference;
    private CheckBoxPreference touchIdPreference;
    private ListPreference screenShotsTimerPreference;
    private CheckBoxPreference sendGaPreference;

    private LockTimer lockTimer;

    /**
     * Written only in updateTouchIdAvailability, and only when a biometric permission is granted;
     * otherwise it keeps its earlier value.
     */
    private boolean biometricsAvailable = false;
    private ActivityLauncher activityLauncher;
    /**
     * Holds at most one action per request code, waiting for PinScreenActivity to return. Entries
     * are removed on any result.
     */
    private SparseArray<Runnable> pendingActions = new SparseArray<>();

    /**
     * Runs only after the pin screen confirms. It resets the delay to "0" and overwrites all three
     * code slots with their disabled markers, so every isXxxSet check then returns false.
     */
    private void disableLock(String lockMechanism, String[] lockMechanismTimeArray, int index) {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        secureStorage.putBytes(LOCK_TIME_KEY, "0".getBytes(kotlin.text.Charsets.UTF_8));

        secureStorage.putBytes(
                FOUR_DIGIT_PIN_KEY,
                CharBytesConverter.encodePinCode(DISABLED_PIN_CODE).getBytes(kotlin.text.Charsets.UTF_8)
        );
        secureStorage.putBytes(
                SIX_DIGIT_PIN_KEY,
                CharBytesConverter.encodePinCode(DISABLED_PIN_CODE_6_LENGTH).getBytes(kotlin.text.Charsets.UTF_8)
        );

        secureStorage.putBytes(
                PATTERN_LOCK_KEY,
                CharBytesConverter.encodeLockPattern(DISABLED_LOCK_PATTERN).getBytes(kotlin.text.Charsets.UTF_8)
        );
        applyLockSummary(lockMechanism, lockMechanismTimeArray[index]);
    }

    public SecuritySettingsPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    /**
     * Choosing Disabled skips the delay dialog and goes straight to confirmation with index 0.
     * Otherwise the saved delay is preselected; an index of -1 leaves no item checked.
     */
    private void showLockTimeDialog(final String lockMechanism) {
        final String[] lockMechanismTime = lockMechanismPreference
                .getContext()
                .getResources()
                .getStringArray(R.array.time_pin_code);

        if (lockMechanism.equals(DISABLED)) {
            applyLockMethod(0, lockMechanism);
        } else {
            final int index = getSavedLockTimeIndex();
            AlertDialog dialog = new AlertDialog.Builder(lockMechanismPreference.getContext())
                    .setTitle(R.string.app_lock_when_to_lock_app)
                    .setNegativeButton(android.R.string.cancel, this::showLockChangeCancelled)
                    .setSingleChoiceItems(
                            lockMechanismTime,
                            index,
                            (dialog1, which) -> onLockTimeSelected(lockMechanism, dialog1, which))
                    .create();

            // Outside touches no longer dismiss the dialog, but Back still cancels it through
            // onLockDialogCancelled.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(this::onLockDialogCancelled);
            dialog.show();
        }
    }

    /**
     * index is used in both arrays, so time_pin_code and time_pin_code_values must be parallel.
     * Nothing is stored here; the write happens in the queued action once the pin screen returns
     * OK.
     */
    private void applyLockMethod(int index, String lockMechanism) {
        String[] methodsTitles = lockMechanismPreference
                .getContext()
                .getResources()
                .getStringArray(R.array.time_pin_code);

        String[] pinCodeDataArray = lockMechanismPreference
                .getContext()
                .getResources()
                .getStringArray(R.array.time_pin_code_values);

        if (PATTERN_LOCK.equals(lockMechanism)) {
            putPendingAction(
                    REQUEST_SET_LOCK_PATTERN,
                    () -> applyPatternLock(pinCodeDataArray, index, lockMechanism, methodsTitles)
            );
            // The action string tells PinScreenActivity what to do. The queued lambda uses the
            // same request code, so the result can be matched to it.
            startPinScreen(
                    "pin_screen_action_set_lock_pattern",
                    REQUEST_SET_LOCK_PATTERN
            );
        } else if (SIX_DIGIT_PIN_CODE.equals(lockMechanism)) {
            putPendingAction(
                    REQUEST_SET_PIN_CODE,
                    () -> applySixDigitPin(pinCodeDataArray, index, lockMechanism, methodsTitles)
            );
            startPinScreen(
                    "pin_screen_action_set_code_6",
                    REQUEST_SET_PIN_CODE
            );
        } else if (FOUR_DIGIT_PIN_CODE.equals(lockMechanism)) {
            putPendingAction(
                    REQUEST_SET_PIN_CODE,
                    () -> applyFourDigitPin(pinCodeDataArray, index, lockMechanism, methodsTitles)
            );
            startPinScreen(
                    "pin_screen_action_set_code_4",
                    REQUEST_SET_PIN_CODE
            );
        } else {
            putPendingAction(
                    REQUEST_DISABLE_LOCK_METHODS,
                    () -> disableLock(lockMechanism, methodsTitles, index)
            );
            startPinScreen(
                    "pin_screen_action_disable_lock_methods",
                    REQUEST_DISABLE_LOCK_METHODS
            );
        }
    }

    /**
     * SparseArray.put replaces any action already queued under the same code.
     */
    private void putPendingAction(int requestCode, Runnable runnable) {
        pendingActions.put(requestCode, runnable);
    }

    /**
     * Reads the stored delay, default "0", and returns its position in time_pin_code_values by
     * exact string match. For example, values {"0","1","5"} with "5" stored give 2, and a value
     * not in the list gives -1.
     */
    private int getSavedLockTimeIndex() {
        String[] pinCodeTimeDataArray = lockMechanismPreference
                .getContext()
                .getResources()
                .getStringArray(R.array.time_pin_code_values);

        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        String pinCodeTime = new String(
                secureStorage.getBytesOrDefault(LOCK_TIME_KEY, "0".getBytes(kotlin.text.Charsets.UTF_8)));
        for (int index = 0; index < pinCodeTimeDataArray.length; index++) {
            if (pinCodeTime.equals(pinCodeTimeDataArray[index])) {
                return index;
            }
        }
        return -1;
    }

    private void runPendingAction(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The action is posted so it runs after the current result callback returns. A code
            // with no queued action falls back to an empty Runnable. The no-arg Handler binds to
            // the calling thread's Looper.
            new Handler().post(pendingActions.get(requestCode, () -> {}));
        }
        // Removal happens for every result code, so a cancelled pin screen cannot trigger the
        // action later.
        pendingActions.remove(requestCode);
    }

    /**
     * activityLauncher must already be set, or this call fails.
     */
    private void startPinScreen(String action, int activityResult) {
        Intent intent = new Intent(context, PinScreenActivity.class);
        intent.setAction(action);
        activityLauncher.launch(intent, activityResult);
    }

    /**
     * When not blocked forever, the summary shows the stored wall-clock deadline in "HH:mm MMM dd,
     * yyyy" using US month names. An unparsable value is logged and treated as 0, which gives the
     * epoch.
     */
    private void updateScreenShotsSummary(boolean forbiddenEver) {
        if (forbiddenEver) {
            screenShotsTimerPreference.setSummary(context.getString(
                    R.string.settings_key_screen_shots_blocked));
        } else {
            String savedSystemTime = lockTimer.getAllowUntilSystemTime();
            long systemTime;
            try {
                systemTime = Long.parseLong(savedSystemTime);
            } catch (NumberFormatException e) {
                systemTime = 0;
                TerminalLog.defaultErrorReporter.logException(e);
            }
            Date date = new Date(systemTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm MMM dd, yyyy", Locale.US);
            simpleDateFormat.format(date);
            screenShotsTimerPreference.setSummary(String.format(
                    context.getString(R.string.settings_key_screen_shots_allow_until),
                    simpleDateFormat.format(date)));
        }
    }

    /**
     * The value is written to SharedPreferences by hand because onPreferenceChange returns false,
     * so the framework would not save it.
     */
    private void applyLockSummary(String lockMechanism, String lockMechanismTime) {
        lockMechanismPreference.setValue(lockMechanism);
        lockMechanismPreference.getSharedPreferences().edit().putString(lockMechanismPreference.getKey(), lockMechanism).apply();

        if (!lockMechanism.equals(DISABLED)) {
            lockMechanismPreference.setSummary(context.getString(
                    R.string.app_lock_method_is_set_to_lock_after_time,
                    lockMechanism,
                    lockMechanismTime)
            );
        } else {
            lockMechanismPreference.setSummary(DISABLED);
        }
    }

    /**
     * Biometric unlock only makes sense on top of a lock method. If any method is set,
     * availability is checked again and the checkbox shows the stored flag, defaulting to false.
     * Otherwise the box is unchecked; it is removed only for pro users, and for others the
     * category is left as it is.
     */
    private void updateTouchIdPreference() {
        if (isFourDigitPinSet() || isSixDigitPinSet() || isPatternLockSet()) {
            updateTouchIdAvailability();
            if (biometricsAvailable) {
                category.addPreference(touchIdPreference);
            }
            byte[] initValueByte = PinCodeHelper.writeFlag(false, TOUCH_ID_KEY).getBytes(kotlin.text.Charsets.UTF_8);
            String initValue = new String(AppSettings.getInstance().getSecureStorage()
                    .getBytesOrDefault(TOUCH_ID_KEY, initValueByte));
            boolean isFingerPrintEnabled = PinCodeHelper.readFlag(initValue, TOUCH_ID_KEY, false);
            touchIdPreference.setChecked(isFingerPrintEnabled);
        } else {
            touchIdPreference.setChecked(false);
            if (AppSettings.getInstance().isProUser()) {
                category.removePreference(touchIdPreference);
            }
        }
    }

    /**
     * Only the exact encoded marker counts as not set. Any other stored bytes, including the
     * one-byte default returned for an absent entry, count as set.
     */
    private boolean isPatternLockSet() {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        byte[] disabledLockPattern = CharBytesConverter.encodeLockPattern(DISABLED_LOCK_PATTERN)
                .getBytes(kotlin.text.Charsets.UTF_8);
        byte[] patternLockCode = secureStorage.getBytesOrDefault(PATTERN_LOCK_KEY, new byte[]{(byte) 0xfe});
        return !Arrays.equals(patternLockCode, disabledLockPattern);
    }

    /**
     * Same rule as isPatternLockSet: only the encoded four-digit marker means off, and the default
     * used for a missing entry does not match it.
     */
    private boolean isFourDigitPinSet() {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        byte[] disabled4DigitPinCode = CharBytesConverter.encodePinCode(DISABLED_PIN_CODE)
                .getBytes(kotlin.text.Charsets.UTF_8);
        byte[] servicePinCode = secureStorage.getBytesOrDefault(FOUR_DIGIT_PIN_KEY, new byte[]{-1});
        return !Arrays.equals(servicePinCode, disabled4DigitPinCode);
    }

    private boolean isSixDigitPinSet() {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        byte[] disabled6DigitPinCode = CharBytesConverter.encodePinCode(DISABLED_PIN_CODE_6_LENGTH)
                .getBytes(kotlin.text.Charsets.UTF_8);
        byte[] servicePinCode = secureStorage.getBytesOrDefault(SIX_DIGIT_PIN_KEY, new byte[]{-1});
        return !Arrays.equals(servicePinCode, disabled6DigitPinCode);
    }

    /**
     * Sending is on unless the stored boolean says otherwise, since the default is true.
     */
    private void setupGaPreference() {
        sendGaPreference = (CheckBoxPreference) findPreference(
                R.string.settings_key_enable_sending_ga);
        boolean sendGa = preferences.getBoolean(
                context.getString(R.string.settings_key_enable_sending_ga), true);
        sendGaPreference.setChecked(sendGa);
        sendGaPreference.setOnPreferenceChangeListener(this);
        category.addPreference(sendGaPreference);
    }

    /**
     * From API 23 the check needs USE_FINGERPRINT, and from API 28 USE_BIOMETRIC also counts.
     * BiometricManager is asked only when one of these is granted. Below API 23 the flag is left
     * unchanged. The checkbox is then added or removed, and non-pro users see a grayed title with
     * an upgrade summary.
     */
    private void updateTouchIdAvailability() {
        int apiVersion = Build.VERSION.SDK_INT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidx.biometric.BiometricManager biometricManager = androidx.biometric.BiometricManager.from(context);
            boolean androidHasBioPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.USE_FINGERPRINT
            ) == PackageManager.PERMISSION_GRANTED;
            if (apiVersion >= Build.VERSION_CODES.P) {
                androidHasBioPermission |= androidx.core.content.ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.USE_BIOMETRIC
                ) == PackageManager.PERMISSION_GRANTED;
            }

            if (androidHasBioPermission) {
                // 255 asks for weak biometric authenticators, 0 means they can be used
                biometricsAvailable = biometricManager.canAuthenticate(255) == 0;
            }

        }
        if (biometricsAvailable) {
            category.addPreference(touchIdPreference);
            if (!AppSettings.getInstance().isProUser()) {
                SpannableString touchIdTitle = new SpannableString(context.getString(
                        R.string.settings_use_touch_id_title));
                touchIdTitle.setSpan(
                        new ForegroundColorSpan(
                                androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                        0,
                        touchIdTitle.length(),
                        0);
                touchIdPreference.setTitle(touchIdTitle);
                SpannableString upgradeToPro = new SpannableString(context.getString(
                        R.string.settings_upgrade_to_pro));
                // The underline covers characters 0 to 18, so settings_upgrade_to_pro must be at
                // least 18 characters long or setSpan throws.
                upgradeToPro.setSpan(new UnderlineSpan(), 0, 18, 0);
                upgradeToPro.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradeToPro.length(),
                        0);
                upgradeToPro.setSpan(
                        new ForegroundColorSpan(
                                androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                        0,
                        upgradeToPro.length(),
                        0);
                touchIdPreference.setSummary(upgradeToPro);
                byte[] initValueByte = PinCodeHelper.writeFlag(false, TOUCH_ID_KEY)
                        .getBytes(kotlin.text.Charsets.UTF_8);
                String initValue = new String(AppSettings.getInstance().getSecureStorage()
                        .getBytesOrDefault(TOUCH_ID_KEY, initValueByte));
                boolean isFingerPrintEnabled = PinCodeHelper.readFlag(initValue, TOUCH_ID_KEY, false);
                touchIdPreference.setChecked(isFingerPrintEnabled);
            }
        } else {
            category.removePreference(touchIdPreference);
        }
    }


    /**
     * The method starts as Disabled, then is worked out from storage. When several are set,
     * six-digit wins over four-digit, and four-digit over pattern. touchIdPreference and
     * screenShotsTimerPreference are looked up before the update calls that use them.
     */
    private void setupLockPreferences() {
        lockMechanismPreference = (ListPreference) findPreference(
                R.string.settings_key_lock_mechanism);
        lockMechanismPreference.setSummary(DISABLED);
        lockMechanismPreference.setValue(DISABLED);
        category.addPreference(lockMechanismPreference);
        lockMechanismPreference.setOnPreferenceChangeListener(this);

        touchIdPreference = (CheckBoxPreference) findPreference(R.string.settings_key_touch_id);

        screenShotsTimerPreference = (ListPreference) findPreference(
                R.string.settings_key_screen_shots_timer);
        screenShotsTimerPreference.setTitle(context.getString(
                R.string.settings_key_screen_shots_title));
        updateTouchIdAvailability();
        updateTouchIdPreference();

        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        touchIdPreference.setOnPreferenceChangeListener(this);
        screenShotsTimerPreference.setOnPreferenceChangeListener(this);
        String lockMechanismTime = new String(secureStorage.getBytesOrDefault(LOCK_TIME_KEY, "0".getBytes(
                kotlin.text.Charsets.UTF_8)));

        String lockMechanism = DISABLED;
        if (isFourDigitPinSet() || isPatternLockSet() || isSixDigitPinSet()) {
            if (isSixDigitPinSet()) {
                lockMechanism = SIX_DIGIT_PIN_CODE;
            } else if (isFourDigitPinSet()) {
                lockMechanism = FOUR_DIGIT_PIN_CODE;
            } else if (isPatternLockSet()) {
                lockMechanism = PATTERN_LOCK;
            }

            // A stored delay of "0" reads as immediately and "1" as one minute. Any other string
            // is put into the minutes text as it is, so "5" reads as after 5 minutes.
            if ("0".equals(lockMechanismTime)) {
                lockMechanismPreference.setSummary(context.getString(
                        R.string.app_lock_unlock_using_method_immediately, lockMechanism));
            } else if (lockMechanismTime.equals("1")) {
                lockMechanismPreference.setSummary(context.getString(
                        R.string.app_lock_unlock_using_method_after_one_minute, lockMechanism));
            } else {
                lockMechanismPreference.setSummary(context.getString(
                        R.string.app_lock_unlock_using_method_after_minutes,
                        lockMechanism,
                        lockMechanismTime));
            }
            lockMechanismPreference.setValue(lockMechanism);
        }
        // Runs last because it needs screenShotsTimerPreference and creates the lockTimer that
        // onPreferenceChange later uses.
        updateScreenShotsTimer();
    }

    /**
     * Picks one of three states. If blocked, it shows blocked. If the current elapsed realtime is
     * still before the saved deadline, it shows the allow-until date. Otherwise, including a
     * deadline that failed to parse and became 0, it blocks again and shows blocked.
     */
    private void updateScreenShotsTimer() {
        lockTimer = new LockTimer(
                AppSettings.getInstance().getSecureStorage(),
                TerminalLog.defaultErrorReporter,
                TimeProvider.INSTANCE
        );
        String lockTimeValue = lockTimer.getTimerValue();
        String systemTime = lockTimer.getAllowUntilElapsedTime();
        screenShotsTimerPreference.setValue(lockTimeValue);
        long savedElapsedRealtime;
        try {
            savedElapsedRealtime = Long.parseLong(systemTime);
        } catch (NumberFormatException e) {
            savedElapsedRealtime = 0;
            TerminalLog.defaultErrorReporter.logException(e);
        }

        // "181" is the timer value for screenshots blocked without a time limit
        if (lockTimer.isScreenShotsBlocked()) {
            screenShotsTimerPreference.setValue("181");
            updateScreenShotsSummary(true);
        } else if (SystemClock.elapsedRealtime() < savedElapsedRealtime) {
            updateScreenShotsSummary(false);
        } else {
            lockTimer.blockScreenShots();
            screenShotsTimerPreference.setValue("181");
            updateScreenShotsSummary(true);
        }
    }

    /**
     * Sync is on by default. The summary depends on whether the account is v5 with v5 encryption.
     * Non-pro users see a grayed title, an upgrade summary and an unchecked box, and the checkbox
     * is not added to the category.
     */
    private void setupSyncIdentitiesPreference() {
        syncIdentitiesPreference = (CheckBoxPreference) findPreference(
                R.string.settings_key_sync_identities);
        boolean syncIdentities = preferences.getBoolean(
                context.getString(R.string.settings_key_sync_identities), true);
        syncIdentitiesPreference.setChecked(syncIdentities);
        syncIdentitiesPreference.setOnPreferenceChangeListener(this);

        if (AppSettings.getInstance().isV5Account() && AppSettings.getInstance().isV5EncryptionEnabled()) {
            syncIdentitiesPreference.setSummary(R.string.desc_prefs_sync_key_v5);
        } else {
            syncIdentitiesPreference.setSummary(R.string.desc_prefs_sync_key);
        }

        if (AppSettings.getInstance().isProUser()) {
            category.addPreference(syncIdentitiesPreference);
        } else {
            SpannableString syncHosts = new SpannableString(context.getString(
                    R.string.title_prefs_sync_key));
            syncHosts.setSpan(
                    new ForegroundColorSpan(
                            androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                    0,
                    syncHosts.length(),
                    0);
            syncIdentitiesPreference.setTitle(syncHosts);
            SpannableString upgradeToPro = new SpannableString(context.getString(
                    R.string.settings_upgrade_to_pro));
            // Same 18-character underline as the biometric upgrade text, with the same length
            // requirement.
            upgradeToPro.setSpan(new UnderlineSpan(), 0, 18, 0);
            upgradeToPro.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradeToPro.length(), 0);
            upgradeToPro.setSpan(
                    new ForegroundColorSpan(
                            androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                    0,
                    upgradeToPro.length(),
                    0);
            syncIdentitiesPreference.setSummary(upgradeToPro);
            syncIdentitiesPreference.setChecked(false);
        }
    }

    /**
     * Runs when the delay dialog's Cancel button is pressed. No lock state has been changed at
     * that point.
     */
    private void showLockChangeCancelled(DialogInterface dialogInterface, int which) {
        Toast.makeText(
                lockMechanismPreference.getContext(),
                R.string.app_lock_change_canceled,
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * which is the tapped item's position, used as the index into both parallel time arrays.
     */
    private void onLockTimeSelected(
            final String lockMechanism,
            DialogInterface dialogInterface,
            int which
    ) {
        applyLockMethod(which, lockMechanism);
        dialogInterface.dismiss();
    }

    /**
     * Runs when the delay dialog is cancelled with Back, since outside touches are turned off.
     */
    private void onLockDialogCancelled(DialogInterface dialogInterface) {
        Toast.makeText(
                lockMechanismPreference.getContext(),
                R.string.app_lock_change_canceled,
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Writes only the delay value and the summary; it stores no code. The six- and four-digit
     * variants below do exactly the same.
     */
    private void applyPatternLock(
            String[] pinCodeDataArray,
            int index,
            String lockMechanism,
            String[] methodsTitles
    ) {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        secureStorage.putBytes(LOCK_TIME_KEY, pinCodeDataArray[index].getBytes(kotlin.text.Charsets.UTF_8));
        applyLockSummary(lockMechanism, methodsTitles[index]);
    }

    private void applySixDigitPin(
            String[] pinCodeDataArray,
            int index,
            String lockMechanism,
            String[] methodsTitles
    ) {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        secureStorage.putBytes(LOCK_TIME_KEY, pinCodeDataArray[index].getBytes(kotlin.text.Charsets.UTF_8));
        applyLockSummary(lockMechanism, methodsTitles[index]);
    }

    private void applyFourDigitPin(
            String[] pinCodeDataArray,
            int index,
            String lockMechanism,
            String[] methodsTitles
    ) {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        secureStorage.putBytes(LOCK_TIME_KEY, pinCodeDataArray[index].getBytes(kotlin.text.Charsets.UTF_8));
        applyLockSummary(lockMechanism, methodsTitles[index]);
    }

    /**
     * The host forwards its activity result here. Because the queued action is posted,
     * updateTouchIdPreference runs first and sees storage as the pin screen left it.
     */
    public void handleActivityResult(int reqCode, int resultCode) {
        runPendingAction(reqCode, resultCode);
        updateTouchIdPreference();
    }

    public void setActivityLauncher(ActivityLauncher activityLauncher) {
        this.activityLauncher = activityLauncher;
    }

    /**
     * A lock change from Disabled to Disabled is ignored; any other change opens the delay dialog.
     * For biometric unlock and sync, pro users get the value applied and stored, while non-pro
     * users get onboarding with request code 106 or 105 and the box stays as it was. Returning
     * false means androidx applies none of these values itself.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == lockMechanismPreference) {
            if (!lockMechanismPreference.getValue().equals(DISABLED) || !newValue.equals(DISABLED)) {
                showLockTimeDialog((String) newValue);
            }
        } else if (preference == touchIdPreference) {
            if (AppSettings.getInstance().isProUser()) {
                touchIdPreference.setChecked((Boolean) newValue);
                SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
                byte[] secStorageKey = PinCodeHelper.writeFlag((Boolean) newValue, TOUCH_ID_KEY)
                        .getBytes(kotlin.text.Charsets.UTF_8);
                secureStorage.putBytes(TOUCH_ID_KEY, secStorageKey);
            } else {
                OnboardingActivity.start(
                        (AppCompatActivity) context,
                        106
                );
            }
        } else if (preference == syncIdentitiesPreference) {
            if (AppSettings.getInstance().isProUser()) {
                syncIdentitiesPreference.setChecked((Boolean) newValue);
                // A default-constructed SASettings is sent through the sync helper on every toggle
                // by a pro user.
                SASettings sharingSettings = new SASettings();
                ServiceLocator.getInstance().getSyncServiceHelper().putSettings(sharingSettings);

                if ((Boolean) newValue) {
                    // Only when sync is turned on, the five config, identity and proxy tables are
                    // marked with the update-failed value.
                    ServiceLocator.getInstance().getSshConfigDb().markTableAsUpdateFailed(
                            AppSettings.getInstance().getUpdateFailedValue());
                    ServiceLocator.getInstance().getTelnetConfigDb().markTableAsUpdateFailed(
                            AppSettings.getInstance().getUpdateFailedValue());
                    ServiceLocator.getInstance().getTelnetConfigIdentityDb().markTableAsUpdateFailed(
                            AppSettings.getInstance().getUpdateFailedValue());
                    ServiceLocator.getInstance().getSshConfigIdentityDb().markTableAsUpdateFailed(
                            AppSettings.getInstance().getUpdateFailedValue());
                    ServiceLocator.getInstance().getProxyDb().markTableAsUpdateFailed(
                            AppSettings.getInstance().getUpdateFailedValue());
                }
            } else {
                OnboardingActivity.start(
                        (AppCompatActivity) context,
                        105
                );
            }
        } else if (preference == sendGaPreference) {
            boolean isGaEnabled = (boolean) newValue;
            if (isGaEnabled) {
                sendGaPreference.setChecked(true);
            } else {
                sendGaPreference.setChecked(false);
            }
        } else if (preference == screenShotsTimerPreference) {
            String timerValue = (String) newValue;
            screenShotsTimerPreference.setValue(timerValue);
            // Any other value is read as minutes; one that cannot be parsed is logged and becomes
            // 0.
            if ("181".equals(timerValue)) {
                lockTimer.blockScreenShots();
                updateScreenShotsSummary(true);
            } else {
                int timerValueMinutes;
                try {
                    timerValueMinutes = Integer.parseInt(timerValue);
                } catch (NumberFormatException e) {
                    timerValueMinutes = 0;
                    TerminalLog.defaultErrorReporter.logException(e);
                }
                long elapsedRealTime = SystemClock.elapsedRealtime();
                // The same offset is added to two clocks: elapsed realtime for the deadline
                // checked in updateScreenShotsTimer, and wall-clock time for the shown date. For
                // example, "5" adds 5*60*1000 = 300000 ms to each.
                long allowUntil = elapsedRealTime + timerValueMinutes * 60 * 1000;
                long lockedUntil = System.currentTimeMillis() + timerValueMinutes * 60 * 1000;
                lockTimer.allowScreenShots(timerValue, allowUntil, lockedUntil);
                updateScreenShotsSummary(false);
            }
        }
        return false;
    }

    /**
     * Lets the host start activities for a result. The result must come back through
     * handleActivityResult with the same request code.
     */
    public interface ActivityLauncher {
        void launch(Intent intent, int requestCode);
    }

    @Override
    public void setupPreferences() {
        // Lock setup runs first because it creates lockTimer and the biometric state that later
        // handlers rely on.
        setupLockPreferences();
        setupSyncIdentitiesPreference();
        setupGaPreference();
    }
}
