/*
 * Declares the contract between the PIN screen host and its presenter, with nested interfaces for
 * each collaborator: the PIN entry view, the pattern screen and controller, the options and
 * navigation screens, the biometric view, a lockout timer and the PIN state model. The fragment
 * casts its activity-scoped view model to the outer interface and passes itself in through
 * attachHost. AbstractPinCode implements PinCodeState. PinScreenHost has no methods, so any class
 * can serve as a host by declaring it.
 */
package com.server.auditor.ssh.client.pincode;

import android.view.KeyEvent;

import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import java.util.List;

public interface PinScreenContract {
    /**
     * The fragment calls this from onViewCreated, once its view exists.
     */
    void attachHost(PinScreenHost host);

    void bindPreferences(BiometricView view);

    /**
     * Pattern callbacks carry the drawn cells as LockPatternView.Cell lists.
     */
    void onPatternCleared(List<LockPatternView.Cell> list);

    void onUnlockSucceeded();

    void openPatternSettings(PatternScreen screen);

    void openPinOptions(PinOptionsScreen screen);

    void openSecurityOptions(PinNavigation navigation);

    void refreshView();

    void resetPinView();

    void showAttemptsLeft(int i);

    void showErrorScreen(PinEntryScreen pinEntryScreen, String str);

    void showFingerprintPrompt();

    void showPatternDrawn(List<LockPatternView.Cell> list);

    void showPinCreated();

    void showPinEntry();

    void showPinLocked();

    void showPinMismatch();

    /**
     * Takes a PIN as raw bytes, the same form AbstractPinCode keeps in memory.
     */
    void showStoredPin(byte[] bArr);

    /**
     * Takes a key code and its KeyEvent and returns a boolean result.
     */
    boolean onKeyDown(int i, KeyEvent event);

    /**
     * Groups the biometric UI updates: an attempt count, an integer state, and message and title
     * text.
     */
    interface BiometricView {
        void setBiometricAttempts(int attemptsLeft);
        void setBiometricState(int state);
        void showBiometricMessage(String message);
        void showBiometricTitle(String title);
    }

    /**
     * Lockout duration and remaining time are exchanged as long values, next to start, stop and
     * query calls.
     */
    interface LockoutTimer {
        long getLockoutDuration();
        long getLockoutRemaining();
        boolean isLockedOut();
        void startLockout();
        void stopLockout();
    }

    /**
     * Pattern input is handled as LockPatternView.Cell lists, plus boolean mode and visibility
     * switches.
     */
    interface PatternController {
        void clearPatternInput();
        boolean isPatternComplete();
        boolean isPatternEmpty();
        boolean isPatternLocked();
        boolean isPatternSaved();
        boolean isPatternValid(List<LockPatternView.Cell> list);
        boolean isPatternVisible();
        void onPatternReset();
        void setPatternActive(boolean z);
        void setPatternCells(List<LockPatternView.Cell> list);
        void setPatternMode(boolean z);
    }

    /**
     * Screen-side pattern calls, including a display mode taken from LockPatternView.
     */
    interface PatternScreen {
        void clearPattern();
        void hidePatternError();
        void onPatternCompleted();
        void onPatternDrawn(LockPatternView.DisplayMode displayMode);
        void onPatternStart();
        void setPatternEnabled(boolean enabled);
        void setPatternInteractive(boolean interactive);
        void setPatternTactile(boolean enabled);
        void setPatternVisible(boolean visible);
        void showPatternAttempts(int attemptsRemaining);
        void showPatternError(String message);
        void showPatternMessage(String message);
    }

    /**
     * Enables and disables the password field and unlock button, and shows or hides progress and
     * authorization errors with text.
     */
    interface PinNavigation {
        void disablePasswordInputField();
        void disableUnlockButton();
        void enablePasswordInputField();
        void enableUnlockButton();
        void hideAuthorizationError();
        void hideRequestProgress();
        void initViews();
        void showAuthorizationError(String message);
        void showRequestProgress(String status);
    }

    /**
     * Options are named by an integer id paired with a boolean state.
     */
    interface PinOptionsScreen {
        void disablePinButtons();
        void enablePinButtons();
        void hideError();
        void onOptionToggled(int optionId, boolean enabled);
        void onSettingChanged(int optionId, boolean enabled);
        void setOptionsEnabled(boolean enabled);
        void showConfirmPinCodeDescription();
        void showEnterOldPinCodeDescription();
        void showError(String message);
        void showRepeatPinCodeDescription();
        void showSetNewPinCodeDescription();
    }

    /**
     * AbstractPinCode implements these, with the length and markers taken from its four- and
     * six-digit subclasses.
     */
    interface PinCodeState {
        boolean appendDigit(int digit);
        void clearPinBuilder();
        boolean deleteLastDigit();
        int getEnteredLength();
        int getPinLength();
        void hashAndStorePin();
        boolean isConfirmPending();
        boolean isEmptyPin();
        boolean isEnteredPinMatching();
        boolean isNotDefaultPin();
        boolean isPinChanged();
        boolean isPinComplete();
        boolean isPinSetupRequired();
        void resetToEmptyPin();
        void savePin();
        void setConfirmPending(boolean confirmPending);
        void setPinChanged(boolean pinChanged);
    }

    /**
     * Show and hide pairs for each element of the PIN entry screen, plus close.
     */
    interface PinEntryScreen {
        void close();
        void hideBiometricButton();
        void hideForgotPin();
        void hidePinError();
        void hidePinHint();
        void hideSuccess();
        void showBiometricButton();
        void showForgotPin();
        void showPinError();
        void showPinHint();
        void showSuccess();
    }

    /**
     * Has no members; it only marks the type passed to attachHost.
     */
    interface PinScreenHost {
    }
}
