package com.server.auditor.ssh.client.pincode;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.auth.response.SrpAuthClient;
import com.server.auditor.ssh.client.app.interactor.CheckPasswordInteractor;
import com.server.auditor.ssh.client.app.repo.ApiKeyStore;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.fragments.userprofile.IsLoggedInFunction;
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Shared by PinScreenActivity and its fragments (ViewModelProvider(activity)). The PIN fragment
 * passes each key as showAttemptsLeft(digit), backspace as -1; the screen's action (the intent's)
 * says whether a PIN is entered to unlock or confirm, set (4 or 6 digits, typed twice) or
 * entered to disable every lock. The pattern lock (PatternLockFragment) is drawn in place of the PIN:
 * to set it (drawn twice) or when it is the lock that is set. The lock screen of a signed-in account also
 * offers the master password (MasterPasswordUnlockFragment, checked against the server as the profile checks
 * it), and the fingerprint where BiometricUnlockAvailability allows it (the security settings' box).
 */
public class PinScreenViewModel extends AndroidViewModel implements PinScreenContract, CheckPasswordInteractor.Callback {

    public static final String ACTION_ENTER = "pin_screen_action_enter";
    public static final String ACTION_CONFIRM = "pin_screen_action_confirm_4";
    public static final String ACTION_SET_CODE_4 = "pin_screen_action_set_code_4";
    public static final String ACTION_SET_CODE_6 = "pin_screen_action_set_code_6";
    public static final String ACTION_DISABLE = "pin_screen_action_disable_lock_methods";
    public static final String ACTION_SET_PATTERN = "pin_screen_action_set_lock_pattern";

    private static final int MAX_DOTS = 6;
    private static final String KEY_APP_LOCKED = "6170705F6C6F636B6564";
    private static final String KEY_LOCK_PATTERN = "70696E5F73637265656E5F6C6F636B5F636F6465";
    private static final String KEY_TOUCH_ID = "7573655F746F7563685F6964";

    private final SecureStorage storage;
    private final FourDigitPinCode fourDigitPin;
    private final SixDigitPinCode sixDigitPin;
    private final PinAttemptLimiter attemptLimiter;
    private final MutableLiveData<Boolean> unlocked = new MutableLiveData<>();
    private final MutableLiveData<Boolean> masterPasswordEntry = new MutableLiveData<>();
    private final MutableLiveData<BiometricPrompt.AuthenticationCallback> fingerprintPrompt = new MutableLiveData<>();
    private final CheckPasswordInteractor passwordCheck;
    private final BiometricUnlockAvailability biometricUnlock;
    // While a lockout lasts, the screen is refreshed each second: the time left, then the digits enabled again.
    private final Handler lockoutTimer = new Handler(Looper.getMainLooper());
    private final Runnable lockoutTick = this::refreshView;

    private String action = ACTION_ENTER;
    private AbstractPinCode pinCode;
    private PinOptionsScreen pinView;
    private PatternScreen patternView;
    private PinNavigation passwordView;
    private BiometricView biometricView;
    // The master password as its field encodes it, for the Unlock tap.
    private byte[] masterPassword = new byte[0];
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
        attemptLimiter.restoreState();
        pinCode = fourDigitPin;
        passwordCheck = new CheckPasswordInteractor(AppServices.getSyncHelper(),
                new ObtainSecurityTokenInteractor(new SrpAuthClient(), new SrpClientSession()),
                IsLoggedInFunction.INSTANCE, new ApiKeyStore(storage, AppSettings.getInstance()), this);
        biometricUnlock = new BiometricUnlockAvailability(Build.VERSION.SDK_INT,
                new BiometricPermissions(Build.VERSION.SDK_INT),
                () -> PinCodeHelper.readFlag(new String(storage.getBytes(KEY_TOUCH_ID, new byte[0]),
                        StandardCharsets.UTF_8), KEY_TOUCH_ID, false),
                BiometricManager.from(application), new ProModeChecker(AppSettings.getInstance()));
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

    /** True once "unlock with master password" was tapped: the activity shows MasterPasswordUnlockFragment. */
    public LiveData<Boolean> getMasterPasswordEntry() {
        return masterPasswordEntry;
    }

    /** The fingerprint prompt asked for, with where its answer goes: the activity shows it. */
    public LiveData<BiometricPrompt.AuthenticationCallback> getFingerprintPrompt() {
        return fingerprintPrompt;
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

    /** The PIN entry's fingerprint button: shown on the lock screen while fingerprint unlock is available. */
    @Override
    public void bindPreferences(BiometricView view) {
        biometricView = view;
        view.setBiometricState(ACTION_ENTER.equals(action) && biometricUnlock.isBiometricUnlockAvailable()
                ? View.VISIBLE : View.INVISIBLE);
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
        screen.setOptionsEnabled(ACTION_ENTER.equals(action) && AppSettings.getInstance().isLoggedIn());
        if (isSetting()) {
            screen.showSetNewPinCodeDescription();
        } else {
            screen.showEnterOldPinCodeDescription();
        }
        refreshView();
    }

    @Override
    public void openSecurityOptions(PinNavigation navigation) {
        passwordView = navigation;
        navigation.initViews();
    }

    @Override
    public void refreshView() {
        if (pinView == null) {
            return;
        }
        lockoutTimer.removeCallbacks(lockoutTick);
        if (!isSetting() && attemptLimiter.isLockedOut()) {
            pinView.disablePinButtons();
            pinView.showError(getApplication().getString(R.string.pin_code_locked,
                    attemptLimiter.getLockoutRemaining()));
            lockoutTimer.postDelayed(lockoutTick, 1000);
        } else {
            pinView.enablePinButtons();
            pinView.hideError();
        }
    }

    @Override
    protected void onCleared() {
        lockoutTimer.removeCallbacks(lockoutTick);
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
            onNewPinMismatch();
        }
    }

    @Override
    public void showErrorScreen(PinEntryScreen pinEntryScreen, String str) {
        pinEntryScreen.showPinError();
    }

    @Override
    public void showFingerprintPrompt() {
        fingerprintPrompt.setValue(new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                onUnlockSucceeded();
            }

            // a refused finger leaves the PIN entry, with the reason unless the user chose the PIN
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    biometricView.showBiometricMessage(errString.toString());
                }
            }
        });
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

    /** "Unlock with master password" was tapped. */
    @Override
    public void showPinEntry() {
        masterPasswordEntry.setValue(true);
    }

    /** A wrong PIN: counted, the dots cleared, and the keys locked while the lockout lasts. */
    @Override
    public void showPinLocked() {
        attemptLimiter.stopLockout();
        resetPinView();
        pinView.showError(getApplication().getString(R.string.pin_code_wrong));
        if (attemptLimiter.isLockedOut()) {
            pinView.disablePinButtons();
            lockoutTimer.postDelayed(lockoutTick, 1000);
        }
    }

    /** The master password entry's Unlock tap: the password is checked against the server for a security token. */
    @Override
    public void showPinMismatch() {
        passwordView.hideAuthorizationError();
        passwordView.disableUnlockButton();
        passwordView.disablePasswordInputField();
        byte[] password = masterPassword;
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> passwordCheck.requestSecurityToken(password, continuation));
    }

    @Override
    public void onTokenReceived(@NonNull String token) {
        Arrays.fill(masterPassword, (byte) 0);
        onUnlockSucceeded();
    }

    @Override
    public void onIncorrectPassword() {
        refusePassword(getApplication().getString(R.string.new_crypto_migration_invalid_password));
    }

    @Override
    public void onError(@NonNull String message) {
        refusePassword(message);
    }

    @Override
    public void onNoNetwork() {
        refusePassword(getApplication().getString(R.string.new_crypto_network_error));
    }

    @Override
    public void onUnknownError() {
        refusePassword(getApplication().getString(R.string.new_crypto_migration_unexpected_error));
    }

    @Override
    public void onLimitReached() {
        refusePassword(getApplication().getString(R.string.outdated_app_error_message));
    }

    private void refusePassword(String message) {
        passwordView.enableUnlockButton();
        passwordView.enablePasswordInputField();
        passwordView.showAuthorizationError(message);
    }

    /** The repeated new PIN differs: start again from the first entry. */
    private void onNewPinMismatch() {
        pinCode.initPin();
        resetPinView();
        pinView.showError(getApplication().getString(R.string.pin_code_mismatch));
        pinView.showSetNewPinCodeDescription();
    }

    /** The master password field's text, encoded, as it changes. */
    @Override
    public void showStoredPin(byte[] bArr) {
        Arrays.fill(masterPassword, (byte) 0);
        masterPassword = bArr;
    }

    /** Back may not leave the lock screen while it guards the app. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && ACTION_ENTER.equals(action);
    }
}
