package com.server.auditor.ssh.client.pincode;

import android.app.Application;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Shared by PinScreenActivity and its fragments (ViewModelProvider(activity)). The PIN fragment
 * passes each key as showAttemptsLeft(digit), backspace as -1; the screen's action (the intent's)
 * says whether a PIN is entered to unlock or confirm, set (4 or 6 digits, typed twice) or
 * entered to disable every lock. The pattern lock (PatternLockFragment) is drawn in place of the PIN:
 * to set it (drawn twice) or when it is the lock that is set.
 */
public class PinScreenViewModel extends AndroidViewModel implements PinScreenContract {

    public static final String ACTION_ENTER = "pin_screen_action_enter";
    public static final String ACTION_CONFIRM = "pin_screen_action_confirm_4";
    public static final String ACTION_SET_CODE_4 = "pin_screen_action_set_code_4";
    public static final String ACTION_SET_CODE_6 = "pin_screen_action_set_code_6";
    public static final String ACTION_DISABLE = "pin_screen_action_disable_lock_methods";
    public static final String ACTION_SET_PATTERN = "pin_screen_action_set_lock_pattern";

    private static final int MAX_DOTS = 6;
    private static final String KEY_APP_LOCKED = "6170705F6C6F636B6564";
    private static final String KEY_LOCK_PATTERN = "70696E5F73637265656E5F6C6F636B5F636F6465";

    private final SecureStorage storage;
    private final FourDigitPinCode fourDigitPin;
    private final SixDigitPinCode sixDigitPin;
    private final PinAttemptLimiter attemptLimiter;
    private final MutableLiveData<Boolean> unlocked = new MutableLiveData<>();

    private String action = ACTION_ENTER;
    private AbstractPinCode pinCode;
    private PinOptionsScreen pinView;
    private PatternScreen patternView;
    // The pattern drawn first while a new one is set, to be drawn again.
    private String firstPattern;

    public PinScreenViewModel(@NonNull Application application) {
        super(application);
        storage = AppSettings.getInstance().getKeyValueStorage();
        fourDigitPin = new FourDigitPinCode(storage);
        sixDigitPin = new SixDigitPinCode(storage);
        fourDigitPin.initPin();
        sixDigitPin.initPin();
        attemptLimiter = new PinAttemptLimiter(storage);
        pinCode = fourDigitPin;
    }

    /** The screen's intent action; set once by PinScreenActivity before its fragments attach. */
    public void setAction(String action) {
        if (action != null) {
            this.action = action;
        }
        if (isSetting()) {
            pinCode = ACTION_SET_CODE_6.equals(this.action) ? sixDigitPin : fourDigitPin;
        } else {
            pinCode = isSet(sixDigitPin) ? sixDigitPin : fourDigitPin;
        }
    }

    /** True once the PIN was entered right (or a new one saved): the activity finishes with RESULT_OK. */
    public LiveData<Boolean> getUnlocked() {
        return unlocked;
    }

    private boolean isSetting() {
        return ACTION_SET_CODE_4.equals(action) || ACTION_SET_CODE_6.equals(action);
    }

    private static boolean isSet(AbstractPinCode code) {
        return code.isNotDefaultPin() && !code.isEmptyPin();
    }

    /** The screen shows the pattern grid: a pattern is set, or it is the lock to enter (no PIN is set). */
    public boolean isPatternScreen() {
        if (ACTION_SET_PATTERN.equals(action)) {
            return true;
        }
        return !isSetting() && !isSet(fourDigitPin) && !isSet(sixDigitPin)
                && new PinLockManager().hasAnyLock(storage);
    }

    private static String encodePattern(List<LockPatternView.Cell> cells) {
        StringBuilder text = new StringBuilder();
        for (LockPatternView.Cell cell : cells) {
            text.append(cell.getRow() * 3 + cell.getColumn());
        }
        return CharBytesConverter.encodeLockPattern(text.toString());
    }

    @Override
    public void attachHost(PinScreenHost host) {
    }

    @Override
    public void bindPreferences(BiometricView view) {
    }

    /** A new pattern is begun: the last one's error goes. */
    @Override
    public void onPatternCleared(List<LockPatternView.Cell> list) {
        patternView.hidePatternError();
    }

    @Override
    public void onUnlockSucceeded() {
        attemptLimiter.startLockout();
        pinCode.clearPinBuilder();
        if (ACTION_DISABLE.equals(action)) {
            for (AbstractPinCode code : new AbstractPinCode[]{fourDigitPin, sixDigitPin}) {
                code.resetToEmptyPin();
                code.savePin();
            }
        }
        // The app is unlocked again: PinLockManager set the flag when it opened this screen.
        storage.putBytes(KEY_APP_LOCKED, PinCodeHelper.writeFlag(false, KEY_APP_LOCKED).getBytes(StandardCharsets.UTF_8));
        unlocked.setValue(true);
    }

    @Override
    public void openPatternSettings(PatternScreen screen) {
        patternView = screen;
        screen.setPatternEnabled(true);
        screen.showPatternMessage(getApplication().getString(ACTION_SET_PATTERN.equals(action)
                ? R.string.set_new_code : R.string.ssh_pin_code_enter_passcode_title));
    }

    @Override
    public void openPinOptions(PinOptionsScreen screen) {
        pinView = screen;
        for (int i = 0; i < MAX_DOTS; i++) {
            screen.onSettingChanged(i, i < pinCode.getPinLength());
        }
        screen.setOptionsEnabled(false);
        if (isSetting()) {
            screen.showSetNewPinCodeDescription();
        } else {
            screen.showEnterOldPinCodeDescription();
        }
        refreshView();
    }

    @Override
    public void openSecurityOptions(PinNavigation navigation) {
        navigation.initViews();
    }

    @Override
    public void refreshView() {
        if (pinView == null) {
            return;
        }
        if (!isSetting() && attemptLimiter.isLockedOut()) {
            pinView.disablePinButtons();
            pinView.showError(getApplication().getString(R.string.pin_code_locked,
                    attemptLimiter.getLockoutRemaining()));
        } else {
            pinView.enablePinButtons();
        }
    }

    @Override
    public void resetPinView() {
        pinCode.clearPinBuilder();
        if (pinView != null) {
            for (int i = 0; i < pinCode.getPinLength(); i++) {
                pinView.onOptionToggled(i, false);
            }
        }
    }

    @Override
    public void showAttemptsLeft(int digit) {
        if (digit < 0) {
            if (pinCode.deleteLastDigit()) {
                pinView.onOptionToggled(pinCode.getEnteredLength(), false);
            }
            return;
        }
        if (!pinCode.appendDigit(digit)) {
            return;
        }
        pinView.hideError();
        pinView.onOptionToggled(pinCode.getEnteredLength() - 1, true);
        if (!pinCode.isPinComplete()) {
            return;
        }
        if (!isSetting()) {
            if (pinCode.isEnteredPinMatching()) {
                onUnlockSucceeded();
            } else {
                showPinLocked();
            }
        } else if (!pinCode.isConfirmPending()) {
            pinCode.hashAndStorePin();
            pinCode.setConfirmPending(true);
            resetPinView();
            pinView.showRepeatPinCodeDescription();
        } else if (pinCode.isEnteredPinMatching()) {
            // the new PIN is the only lock: the other PIN and the pattern are disabled
            PinLockManager.storeDisabledLocks(storage);
            pinCode.savePin();
            showPinCreated();
        } else {
            showPinMismatch();
        }
    }

    @Override
    public void showErrorScreen(PinEntryScreen pinEntryScreen, String str) {
        pinEntryScreen.showPinError();
    }

    @Override
    public void showFingerprintPrompt() {
    }

    /** A pattern was drawn: it unlocks when it is the stored one; while setting, it is drawn twice and saved. */
    @Override
    public void showPatternDrawn(List<LockPatternView.Cell> list) {
        String pattern = encodePattern(list);
        if (!ACTION_SET_PATTERN.equals(action)) {
            byte[] stored = storage.getBytes(KEY_LOCK_PATTERN, new byte[0]);
            if (pattern.equals(new String(stored, StandardCharsets.UTF_8))) {
                onUnlockSucceeded();
            } else {
                patternView.onPatternDrawn(LockPatternView.DisplayMode.Wrong);
                patternView.showPatternError(getApplication().getString(R.string.pin_code_wrong));
            }
        } else if (firstPattern == null) {
            firstPattern = pattern;
            patternView.clearPattern();
            patternView.showPatternMessage(getApplication().getString(R.string.repeat_code));
        } else if (firstPattern.equals(pattern)) {
            PinLockManager.storeDisabledLocks(storage);
            storage.putBytes(KEY_LOCK_PATTERN, pattern.getBytes(StandardCharsets.UTF_8));
            unlocked.setValue(true);
        } else {
            firstPattern = null;
            patternView.onPatternDrawn(LockPatternView.DisplayMode.Wrong);
            patternView.showPatternError(getApplication().getString(R.string.pin_code_mismatch));
            patternView.showPatternMessage(getApplication().getString(R.string.set_new_code));
        }
    }

    @Override
    public void showPinCreated() {
        pinCode.clearPinBuilder();
        pinCode.setConfirmPending(false);
        unlocked.setValue(true);
    }

    @Override
    public void showPinEntry() {
    }

    /** A wrong PIN: counted, the dots cleared, and the keys locked while the lockout lasts. */
    @Override
    public void showPinLocked() {
        attemptLimiter.stopLockout();
        resetPinView();
        pinView.showError(getApplication().getString(R.string.pin_code_wrong));
        if (attemptLimiter.isLockedOut()) {
            pinView.disablePinButtons();
        }
    }

    /** The repeated new PIN differs: start again from the first entry. */
    @Override
    public void showPinMismatch() {
        pinCode.initPin();
        resetPinView();
        pinView.showError(getApplication().getString(R.string.pin_code_mismatch));
        pinView.showSetNewPinCodeDescription();
    }

    @Override
    public void showStoredPin(byte[] bArr) {
    }

    /** Back may not leave the lock screen while it guards the app. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && ACTION_ENTER.equals(action);
    }
}
