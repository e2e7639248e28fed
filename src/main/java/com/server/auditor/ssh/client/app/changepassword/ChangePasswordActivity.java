/*
 * Lets the user change the master password: the screen takes the current and new password, grades
 * the new one as it is typed, can run a breach check on it, and sends both to a handler. Typing
 * flows from the text watchers into two ViewModels, and the strength LiveData drives the strength
 * bar, the feedback texts and whether the submit button is enabled. Submitting first checks
 * connectivity, then validates both fields, turns each password into a byte array and passes them
 * to ChangePasswordHandler, whose result code picks a toast, a field error or finish. onCreate
 * must build the ViewModels, layout, listeners and validators before the watchers are attached,
 * and onDestroy relies on the progress dialog and handler that onCreate created.
 */
package com.server.auditor.ssh.client.app.changepassword;

import static com.server.auditor.ssh.client.ViewIds.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Placeholder;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.nulabinc.zxcvbn.Strength;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.fragments.loginregistration.PasswordStrengthStatusViewModel;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;
import com.server.auditor.ssh.client.utils.AsyncOnlineCheckerKt;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChangePasswordActivity extends Hilt_ChangePasswordActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * Survives recreation and keeps the typed current and new passwords, which
     * initPasswordWatchers writes back into the fields.
     */
    private ChangePasswordViewModel changePasswordViewModel;
    /**
     * Grades the new password, exposes the result as LiveData of Strength, and runs and cancels
     * the breach check.
     */
    private PasswordStrengthStatusViewModel passwordStrengthStatusViewModel;
    /**
     * Both validators wrap their MaterialEditText; sendChangePassword uses the old-password one to
     * show server errors under that field.
     */
    private FieldValidator newPasswordManager;
    private FieldValidator oldPasswordManager;
    /**
     * Created in setupListeners, so onDestroy and sendChangePassword depend on setupListeners
     * having run in onCreate.
     */
    private ProgressDialogHelper progressDialogBuilder;
    /**
     * Runs the network request and gets release() in onDestroy; it is built in onCreate with this
     * activity and the injected 2FA dialog.
     */
    private ChangePasswordHandler changePasswordHelper;

    /**
     * Handed to ChangePasswordHandler when onCreate builds it; reached through
     * getUserProfile2faDialog.
     */
    @Inject
    public UserProfile2faDialog userProfile2faDialog;

    /**
     * Wraps any screen layout in the shared toolbar-and-scroll container: the container becomes
     * the content view, resId is inflated into content_frame, and the root and frame are handed to
     * the base class.
     */
    @Override
    protected void inflateContent(int resId) {
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container);
        ViewGroup childView = findViewById(R.id.content_frame);
        ViewGroup.inflate(this, resId, childView);
        View rootView = findViewById(R.id.rootContentView);
        attachContentView(rootView, childView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview while the
        // app's screen-security setting is on.
        if (AppSettings.getInstance().isScreenSecurityEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The ViewModels are fetched first because initPasswordWatchers reads their stored
        // passwords and observes their LiveData.
        changePasswordViewModel = new ViewModelProvider(this).get(ChangePasswordViewModel.class);
        passwordStrengthStatusViewModel = new ViewModelProvider(this).get(PasswordStrengthStatusViewModel.class);

        // Every findViewById below needs this inflation to have run first.
        inflateContent(R.layout.change_password_activity);
        setupToolbar();
        setupListeners();
        initPasswordManagers();

        changePasswordHelper = new ChangePasswordHandler(this, getUserProfile2faDialog());

        // Runs last so the listeners, validators and handler exist before the restored text fires
        // the watchers.
        initPasswordWatchers();
    }

    @Override
    protected void onDestroy() {
        // progressDialogBuilder is non-null only because setupListeners ran in onCreate; the
        // dialog is dismissed before the handler is released.
        if (progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss();
        }

        changePasswordHelper.release();
        super.onDestroy();
    }

    /**
     * Shows the progress dialog, then starts the request; the callback gets a result code and a
     * message and dismisses the dialog first, whatever the code.
     */
    private void sendChangePassword(byte[] newPasswordBytes, byte[] oldPasswordBytes) {
        progressDialogBuilder.show(this);
        changePasswordHelper.startChangePassword2(
                newPasswordBytes,
                oldPasswordBytes,
                (result, message) -> {
                    progressDialogBuilder.dismiss();
                    switch (result) {
                        // 200 and 201 both count as success: a toast, then the screen closes.
                        case 200:
                        case 201:
                            Toast.makeText(this, R.string.password_changed_successfully, Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        // The error is shown under the old-password field; its click callback puts
                        // focus back on that field and returns false.
                        case 400:
                            oldPasswordManager.showErrorRes(R.string.error_old_password, (text) -> {
                                ((MaterialEditText) findViewById(old_password)).requestFocus();
                                return false;
                            });
                            // Each failure branch below calls this same remove(null); only success
                            // and 487 skip it.
                            ServiceLocator.getInstance().getLastConnectionDb().remove(null);
                            break;
                        case -1:
                            Toast.makeText(this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
                            ServiceLocator.getInstance().getLastConnectionDb().remove(null);
                            break;
                        // Unlike 400 and 0, this branch shows the message text from the callback
                        // rather than a string resource.
                        case 429:
                            oldPasswordManager.showErrorMessage(message, (text) -> {
                                ((MaterialEditText) findViewById(old_password)).requestFocus();
                                return false;
                            });
                            ServiceLocator.getInstance().getLastConnectionDb().remove(null);
                            break;
                        case 0:
                            oldPasswordManager.showErrorMessage(getString(R.string.login_registration_unexpected_error), (text) -> {
                                ((MaterialEditText) findViewById(old_password)).requestFocus();
                                return false;
                            });
                            ServiceLocator.getInstance().getLastConnectionDb().remove(null);
                            break;
                        case 487:
                            // This code gets no reaction here
                            break;
                        // Any code not listed, such as 500, gets the generic failure toast.
                        default:
                            Toast.makeText(this, R.string.password_change_failed, Toast.LENGTH_LONG).show();
                            ServiceLocator.getInstance().getLastConnectionDb().remove(null);
                            break;
                    }
                });
    }

    /**
     * Both fields are checked in full before the result is combined, so an empty old and an empty
     * new password both get the required-field error at once; a non-empty field has its error
     * cleared.
     */
    private boolean validatePasswordFields() {
        CharSequence text = ((MaterialEditText) findViewById(old_password)).getText();
        boolean isOldPasswordFieldValid = !(text == null || text.length() == 0);

        if (!isOldPasswordFieldValid) {
            ((MaterialEditText) findViewById(old_password)).setError(getString(R.string.required_field));
        } else {
            ((MaterialEditText) findViewById(old_password)).setError(null);
        }

        text = ((MaterialEditText) findViewById(new_password)).getText();
        boolean isNewPasswordFieldValid = !(text == null || text.length() == 0);
        if (!isNewPasswordFieldValid) {
            ((MaterialEditText) findViewById(new_password)).setError(getString(R.string.required_field));
        } else {
            ((MaterialEditText) findViewById(new_password)).setError(null);
        }

        return isOldPasswordFieldValid && isNewPasswordFieldValid;
    }

    /**
     * Wires the strength observer and both text watchers, then writes the stored passwords back
     * into the fields, which fires the watchers just attached.
     */
    private void initPasswordWatchers() {

        ((PasswordStrengthBar) findViewById(password_strength_bar)).setVisibility(View.VISIBLE);
        // a Placeholder is built with its empty visibility (INVISIBLE), whatever its layout says: hidden until a score shows it
        ((Placeholder) findViewById(placeholder1)).setVisibility(View.GONE);

        // Each new score starts with the button disabled and the placeholder visible; only a score
        // of at least 3 re-enables the button. zxcvbn scores run 0 to 4, so 3 and 4 pass and 2
        // does not.
        passwordStrengthStatusViewModel.getPasswordStrength().observe(this, passwordScore -> {
            if (passwordScore != null) {
                findViewById(change_password_button).setEnabled(false);
                updateStrengthBar(passwordScore);

                findViewById(placeholder1).setVisibility(View.VISIBLE);

                if (passwordScore.getScore() >= 3) {
                    findViewById(change_password_button).setEnabled(true);

                    // A strong enough password shows no strength tips, only the link that starts a
                    // breach check for this score.
                    hidePasswordSuggestions();
                    showHibpCheck(passwordScore);
                    ((AppCompatTextView) findViewById(hibp_info)).setVisibility(View.GONE);
                } else {
                    // In this branch the placeholder stays visible unless a warning or a
                    // suggestion is shown, so it keeps the space when there is no feedback.
                    showStrengthFeedback(passwordScore);
                }
            }
        });

        ((MaterialEditText) findViewById(new_password)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A running breach check is cancelled on every edit, before the duplicate test, so
                // an edit that leaves the text equal to the stored value still stops it.
                passwordStrengthStatusViewModel.cancelBreachChecking();
                String newPassword = String.valueOf(s);

                // Skips the strength update when the text matches the stored value, as when the
                // setText below restores it after recreation.
                if (!newPassword.equals(changePasswordViewModel.getNewPassword())) {
                    passwordStrengthStatusViewModel.setPasswordInput(newPassword);
                    changePasswordViewModel.setNewPassword(newPassword);
                }
            }
        });

        ((MaterialEditText) findViewById(old_password)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = String.valueOf(s);

                // The current password is the only user input handed to the strength grader, and
                // it is replaced on each edit.
                passwordStrengthStatusViewModel.setUserInputs(Collections.singletonList(newPassword));
                changePasswordViewModel.setCurrentPassword(newPassword);
            }
        });

        ((MaterialEditText) findViewById(old_password)).setText(changePasswordViewModel.getCurrentPassword());
        ((MaterialEditText) findViewById(new_password)).setText(changePasswordViewModel.getNewPassword());
    }

    /**
     * Feedback texts come from zxcvbn in English whatever the device locale; an empty password
     * hides both the tips and the breach-check views.
     */
    private void showStrengthFeedback(Strength score) {
        if (score.getPassword().length() > 0) {
            hideHibpViews();

            Locale locale = Locale.ENGLISH;
            showWarning(score.getFeedback().getWarning(locale));
            showSuggestions(score.getFeedback().getSuggestions(locale));

        } else {
            hidePasswordSuggestions();
            hideHibpViews();
        }
    }

    private void hideHibpViews() {
        ((AppCompatTextView) findViewById(check_password_hibp_events)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(hibp_checking_progress)).setVisibility(View.GONE);
        ((AppCompatTextView) findViewById(hibp_info)).setVisibility(View.GONE);
    }

    private void hidePasswordSuggestions() {
        ((AppCompatTextView) findViewById(password_strength_warning)).setVisibility(View.GONE);
        ((AppCompatTextView) findViewById(password_strength_suggestion1)).setVisibility(View.GONE);
        ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.GONE);
    }

    /**
     * Sets the toolbar as the action bar with an up arrow and the title, then tints it with the
     * theme's toolbar element colour.
     */
    private void setupToolbar() {
        setSupportActionBar(findViewById(toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.change_master_password_title);
        }

        ToolbarUtils.tintToolbar(findViewById(toolbar), ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor));
    }

    private void initPasswordManagers() {
        oldPasswordManager = new FieldValidator(((MaterialEditText) findViewById(old_password)));
        newPasswordManager = new FieldValidator(((MaterialEditText) findViewById(new_password)));
    }

    /**
     * Both password fields share one accessibility delegate; the submit button and the keyboard
     * action on the new-password field both call submitPasswordChange.
     */
    private void setupListeners() {
        PasswordAccessibilityDelegate accessibilityDelegate = new PasswordAccessibilityDelegate();

        ((MaterialEditText) findViewById(old_password)).setAccessibilityDelegate(accessibilityDelegate);
        ((MaterialEditText) findViewById(new_password)).setAccessibilityDelegate(accessibilityDelegate);

        findViewById(change_password_button).setOnClickListener(v -> {
            submitPasswordChange();
        });

        ((MaterialEditText) findViewById(new_password)).setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // When a key event comes with the action, only ACTION_DOWN goes on, so one hardware
            // Enter press submits once instead of again on key up.
            if ((keyEvent != null) && (keyEvent.getAction() != KeyEvent.ACTION_DOWN)) {
                return false;
            }

            // The test is a bitwise AND with IME_ACTION_DONE (6), so other action ids that share a
            // bit with it also pass, for example GO (2) & 6 = 2; 0 is the unspecified action.
            if (((actionId & EditorInfo.IME_ACTION_DONE) != 0) || actionId == 0) {
                // The keyboard can submit only while the button is enabled, so it obeys the same
                // strength and breach gates as a tap.
                if (findViewById(change_password_button).isEnabled()) {
                    textView.clearFocus();
                    submitPasswordChange();
                    return true;
                }
            }
            return false;
        });

        progressDialogBuilder = new ProgressDialogHelper(
                getString(R.string.dialog_changing_password_title),
                getString(R.string.dialog_changing_password_message));
    }

    /**
     * The online check is asynchronous; its callback continues only if the device is online and
     * the activity is still at least RESUMED. In any other case, such as online but paused, it
     * shows the internet toast.
     */
    private void submitPasswordChange() {

        AsyncOnlineCheckerKt.checkOnline(resume -> {
            if (resume && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {

                // Both passwords are read into byte arrays before the empty-field check, and they
                // are not sent if that check fails.
                byte[] newPasswordBytes = readNewPassword();
                byte[] oldPasswordBytes = readOldPassword();

                if (!validatePasswordFields()) return Unit.INSTANCE;

                sendChangePassword(newPasswordBytes, oldPasswordBytes);
            } else {
                Toast.makeText(this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Returns an empty array when the field has no Editable; otherwise the text's chars are turned
     * into bytes, those bytes into the converter's hex chars, and those chars into the bytes that
     * are returned. Each array in between is zero-filled once the next one is built.
     */
    private byte[] readNewPassword() {
        Editable passwordBuffer = ((MaterialEditText) findViewById(new_password)).getText();
        if (passwordBuffer == null) {
            return new byte[0];
        } else {
            char[] chars = new char[passwordBuffer.length()];
            passwordBuffer.getChars(0, passwordBuffer.length(), chars, 0);
            byte[] bytes = CharBytesConverter.charsToBytes(chars);
            Arrays.fill(chars, (char) 0);

            char[] hexChars = CharBytesConverter.bytesToHexChars(bytes);
            Arrays.fill(bytes, (byte) 0);

            byte[] hexBytes = CharBytesConverter.charsToBytes(hexChars);
            Arrays.fill(hexChars, (char) 0);
            return hexBytes;
        }
    }

    /**
     * Same steps as readNewPassword, applied to the old-password field.
     */
    private byte[] readOldPassword() {
        Editable passwordBuffer = ((MaterialEditText) findViewById(old_password)).getText();
        if (passwordBuffer == null) {
            return new byte[0];
        } else {
            char[] chars = new char[passwordBuffer.length()];
            passwordBuffer.getChars(0, passwordBuffer.length(), chars, 0);
            byte[] bytes = CharBytesConverter.charsToBytes(chars);
            Arrays.fill(chars, (char) 0);

            char[] hexChars = CharBytesConverter.bytesToHexChars(bytes);
            Arrays.fill(bytes, (byte) 0);

            byte[] hexBytes = CharBytesConverter.charsToBytes(hexChars);
            Arrays.fill(hexChars, (char) 0);
            return hexBytes;
        }
    }

    /**
     * The listener captures this Strength object, so a later click runs the breach check and can
     * change this same score.
     */
    private void showHibpCheck(Strength score) {
        ((Placeholder) findViewById(placeholder1)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(hibp_checking_progress)).setVisibility(View.GONE);
        ((AppCompatTextView) findViewById(check_password_hibp_events)).setVisibility(View.VISIBLE);
        ((AppCompatTextView) findViewById(check_password_hibp_events)).setOnClickListener(view -> onHibpCheckClick(score, view));
    }

    /**
     * Disables submit and shows progress while the check runs; the callback gets a count, where a
     * count above zero marks a breached password, zero a clean one, and a negative value a failed
     * check.
     */
    private void onHibpCheckClick(Strength score, View view) {
        findViewById(change_password_button).setEnabled(false);
        hidePasswordSuggestions();
        showHibpProgress();

        checkPasswordPwned((result) -> {
            // Hide check-now link and progress
            ((AppCompatTextView) findViewById(check_password_hibp_events)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(hibp_checking_progress)).setVisibility(View.GONE);

            ((AppCompatTextView) findViewById(hibp_info)).setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(hibp_info)).setOnClickListener((infoView) -> {
                // Opens the string resource as a URL in a viewer app if one resolves the intent;
                // otherwise an alert shows the URL as plain text.
                String url = getString(R.string.how_we_check_passwords);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(url)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            });

            if (result > 0) {
                ((AppCompatTextView) findViewById(password_strength_suggestion1)).setText("");
                ((AppCompatTextView) findViewById(password_strength_suggestion1)).setVisibility(View.GONE);

                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setText("");
                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.GONE);

                ((AppCompatTextView) findViewById(password_strength_warning)).setText(getString(R.string.password_was_breached_message));
                ((AppCompatTextView) findViewById(password_strength_warning)).setVisibility(View.VISIBLE);

                // Sets the captured score to 0 so the bar drops to its lowest level, and the
                // button stays disabled until a new score arrives.
                score.setScore(0);
                ((PasswordStrengthBar) findViewById(password_strength_bar)).setStrength(score);

                findViewById(change_password_button).setEnabled(false);
                AnalyticsTracker.getInstance().trackHelpButtonPressed(AvoTracker.Decision.YES);
            } else if (result == 0) {
                ((AppCompatTextView) findViewById(password_strength_warning)).setText("");
                ((AppCompatTextView) findViewById(password_strength_warning)).setVisibility(View.GONE);

                ((AppCompatTextView) findViewById(password_strength_suggestion1)).setText(getString(R.string.password_is_not_pwned_message));
                ((AppCompatTextView) findViewById(password_strength_suggestion1)).setVisibility(View.VISIBLE);

                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setText("");
                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.GONE);

                findViewById(change_password_button).setEnabled(true);
                AnalyticsTracker.getInstance().trackHelpButtonPressed(AvoTracker.Decision.NO);
            } else {
                // A failed check restores the check link so the user can retry, and the button is
                // enabled again as it was before the check.
                showHibpCheck(score);

                ((AppCompatTextView) findViewById(password_strength_warning)).setText(getString(R.string.hibp_checking_something_went_wrong));
                ((AppCompatTextView) findViewById(password_strength_warning)).setVisibility(View.VISIBLE);

                ((AppCompatTextView) findViewById(password_strength_suggestion1)).setText("");
                ((AppCompatTextView) findViewById(password_strength_suggestion1)).setVisibility(View.GONE);

                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setText("");
                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.GONE);

                ((AppCompatTextView) findViewById(hibp_info)).setVisibility(View.GONE);

                findViewById(change_password_button).setEnabled(true);
            }

            return Unit.INSTANCE;
        });
    }

    private void showHibpProgress() {
        ((AppCompatTextView) findViewById(check_password_hibp_events)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(hibp_checking_progress)).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the new password straight from the field, not from the Strength passed to the click
     * handler, and hands it to the ViewModel with the callback.
     */
    private void checkPasswordPwned(Function1<? super Integer, Unit> callback) {
        String password = String.valueOf(((MaterialEditText) findViewById(new_password)).getText());

        passwordStrengthStatusViewModel.startPasswordBreachChecking(password, callback);
    }

    /**
     * A non-empty warning hides the placeholder and shows the warning; an empty one hides only the
     * warning view.
     */
    private void showWarning(String warning) {
        if (warning.length() > 0) {
            ((Placeholder) findViewById(placeholder1)).setVisibility(View.GONE);
            ((AppCompatTextView) findViewById(password_strength_warning)).setText(warning);
            ((AppCompatTextView) findViewById(password_strength_warning)).setVisibility(View.VISIBLE);
        } else {
            ((AppCompatTextView) findViewById(password_strength_warning)).setVisibility(View.GONE);
        }
    }

    /**
     * At most two suggestions are shown: with three, the first two fill the two views and the
     * third is dropped; with one, the second view is hidden.
     */
    private void showSuggestions(List<String> suggestions) {
        if (!suggestions.isEmpty()) {
            ((Placeholder) findViewById(placeholder1)).setVisibility(View.GONE);
            ((AppCompatTextView) findViewById(password_strength_suggestion1)).setText(suggestions.get(0));
            ((AppCompatTextView) findViewById(password_strength_suggestion1)).setVisibility(View.VISIBLE);
            if (suggestions.size() > 1) {
                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setText(suggestions.get(1));
                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.VISIBLE);
            } else {
                ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.GONE);
            }

        } else {
            ((AppCompatTextView) findViewById(password_strength_suggestion1)).setVisibility(View.GONE);
            ((AppCompatTextView) findViewById(password_strength_suggestion2)).setVisibility(View.GONE);
        }
    }

    private void updateStrengthBar(Strength score) {
        ((PasswordStrengthBar) findViewById(password_strength_bar)).setStrength(score);
    }

    /**
     * These static methods let code outside this class's private scope reach private members; each
     * one only calls or returns the member its name shows.
     */
    public static final boolean access$validatePasswordFields(ChangePasswordActivity $this) {
        return $this.validatePasswordFields();
    }

    public static final byte[] access$readNewPassword(ChangePasswordActivity $this) {
        return $this.readNewPassword();
    }

    public static final byte[] access$readOldPassword(ChangePasswordActivity $this) {
        return $this.readOldPassword();
    }

    public static final PasswordStrengthStatusViewModel access$getPasswordStrengthStatusViewModel$p(ChangePasswordActivity $this) {
        return $this.passwordStrengthStatusViewModel;
    }

    public static final void access$showHibpCheck(ChangePasswordActivity $this, Strength strength) {
        $this.showHibpCheck(strength);
    }

    public static final ChangePasswordViewModel access$getChangePasswordViewModel$p(ChangePasswordActivity $this) {
        return $this.changePasswordViewModel;
    }

    public static final void access$sendChangePassword(ChangePasswordActivity $this, byte[] newPasswordBytes, byte[] oldPasswordBytes) {
        $this.sendChangePassword(newPasswordBytes, oldPasswordBytes);
    }

    /**
     * Read in onCreate after Hilt has filled the field.
     */
    public final UserProfile2faDialog getUserProfile2faDialog() {
        return this.userProfile2faDialog;
    }

    /**
     * Has no state or methods; the public constructor taking a DefaultConstructorMarker only calls
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
