/*
 * Builds one AlertDialog around an inflated layout whose ViewFlipper switches between a text-entry
 * prompt page and a message page, and offers show methods for a code prompt, a phone prompt and an
 * install message. Each show method fills its page, shows the dialog, then binds the buttons
 * through setButtons, because AlertDialog buttons only exist once the dialog is shown. The prompt
 * pages share one field and one FieldValidator, and their positive listeners pass the text on only
 * after validation. The phone TextWatcher is added for the phone prompt and removed before the
 * code prompt. Loading dims the layout and disables both buttons.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidationRule;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

class TwoFactorDialogView {
    private View rootView;
    private ProgressBar progressBar;
    private ViewFlipper flipper;
    private TextView titleView;
    private MaterialEditText promptField;
    private AlertDialog dialog;
    private Context context;
    private FieldValidator validator;
    private TextWatcher phoneWatcher;

    // The keyboard's action key triggers the positive button.
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the action so the editor skips its default IME behaviour.
            // The click runs whatever listener setButtons last attached.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return true;
        }
    };

    /**
     * Negative-button handler for the prompt pages: goes through dismiss(), so the dialog is
     * cancelled and the keyboard hidden.
     */
    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dismiss();
            }
        }
    }

    /**
     * The view is inflated with a null parent because setView hands it to the dialog. Buttons do
     * not exist yet at this point, so they are configured only later.
     */
    TwoFactorDialogView(Context context, LayoutInflater inflater) {
        this.context = context;
        rootView = inflater.inflate(R.layout.two_factor_flow_dialog, null);
        buildDialog();
        bindViews();
    }

    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null);
        dialog = builder.create();
        dialog.setView(rootView);
        // Back and outside taps do nothing; the dialog closes only through dialog.cancel(),
        // directly or via dismiss(), and both reach the OnCancelListener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        // The first page appears without animation; showInstallAuthy sets fade transitions later.
        flipper.setAnimateFirstView(false);
        titleView = rootView.findViewById(R.id.message_title);
        promptField = (MaterialEditText) rootView.findViewById(R.id.edittext_prompt);
        // One validator wraps promptField and is reused by both validate methods.
        validator = new FieldValidator(promptField);
        promptField.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Prepares the prompt page: shows the keyboard, sets the hint, empties and focuses the field,
     * then flips to prompt_layout and renders the HTML message with clickable links.
     */
    private void showPrompt(int fieldHint,
                            int titleText,
                            int messageText) {
        AppVersion.showKeyboard(context);
        setPromptHint(fieldHint);
        clearPrompt();
        promptField.requestFocus();
        titleView.setText(titleText);

        View promptLayout = rootView.findViewById(R.id.prompt_layout);
        // The page is found by view rather than by a fixed index, so the child order in the layout
        // does not matter.
        flipper.setDisplayedChild(flipper.indexOfChild(promptLayout));
        Spanned message = Html.fromHtml(context.getString(messageText));
        TextView promptText = promptLayout.findViewById(R.id.message_prompt);
        promptText.setText(message);
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null resource hides the button with GONE. Otherwise the button is made visible again,
     * which undoes an earlier hide when the same dialog moves to another page. Must run after
     * show, or getButton has nothing to return.
     */
    private void setButton(int whichButton, Integer stringResource) {
        if (stringResource == null) {
            dialog.getButton(whichButton).setVisibility(View.GONE);
        } else {
            dialog.getButton(whichButton).setVisibility(View.VISIBLE);
            dialog.getButton(whichButton).setText(stringResource);
        }
    }

    private void setButtons(Integer positiveStringResource,
                            Integer negativeStringResource,
                            View.OnClickListener positiveListener,
                            View.OnClickListener negativeListener) {
        setButton(AlertDialog.BUTTON_POSITIVE, positiveStringResource);
        setButton(AlertDialog.BUTTON_NEGATIVE, negativeStringResource);
        // Setting the listener on the Button replaces the one from any previous page, so each
        // click runs only the current page's handler.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
    }

    private void setPromptHint(int resourceId) {
        promptField.setHint(resourceId);
    }

    /**
     * Shows the dialog, lets its window resize for the keyboard and colours both buttons. Every
     * caller here passes null, so the accessibility block runs only if a field is given.
     */
    private void showDialog(final EditText firstField) {
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.palette_blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.palette_blue));
        if (firstField != null) {
            // Posting delays the accessibility events until the field has been laid out, so
            // accessibility services announce the focused field.
            firstField.post(new Runnable() {
                @Override
                public void run() {
                    firstField.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    firstField.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            });
            firstField.requestFocus();
        }
    }

    /**
     * Any non-empty text passes. Empty text fails, and the field shows the empty-code message.
     */
    private boolean validateAuthyCode(FieldValidator validator) {
        return validator.validate(R.string.two_factor_authy_code_empty_validator,
                new FieldValidationRule<String>() {
                    @Override
                    public boolean isValid(String value) {
                        return !TextUtils.isEmpty(value);
                    }
                });
    }

    private boolean validatePhone(FieldValidator validator) {
        return validator.validate(R.string.error_incorrect_format,
                new FieldValidationRule<String>() {
                    @Override
                    public boolean isValid(String value) {
                        // Patterns.PHONE checks only the format: "+15551234567" passes, while
                        // "abc" fails with error_incorrect_format.
                        return !TextUtils.isEmpty(value) && Patterns.PHONE.matcher(value).matches();
                    }
                });
    }

    // Keeps the phone number in "+digits" form while the user types.
    private void addPhoneFormatter() {
        phoneWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs only when the text is non-empty and lacks a leading plus. It strips every
                // non-digit and prepends "+", so typing "5" gives "+5". setText calls this watcher
                // again, but that text starts with "+", so the recursion stops there.
                if (!TextUtils.isEmpty(s) && !s.toString().startsWith("+")) {
                    promptField.setText(String.format("+%s", s.toString().replaceAll("\\D+", "")));
                        try {
                            // Puts the cursor after "+" and the first digit. If the new text is
                            // only "+", for example after a non-digit typed into an empty field,
                            // position 2 is out of range and the catch uses a position derived
                            // from s instead.
                            promptField.setSelection(2);
                        } catch (Exception e) {
                            promptField.setSelection(s.length() > 0 ? s.length() - 1 : 0);
                        }
                }
            }
        };
        promptField.addTextChangedListener(phoneWatcher);
    }

    /**
     * Does nothing if no phone prompt has created a watcher yet.
     */
    private void removePhoneFormatter() {
        if (phoneWatcher != null) {
            promptField.removeTextChangedListener(phoneWatcher);
        }
    }

    private void clearPrompt() {
        promptField.setText("");
    }

    /**
     * Uses cancel rather than dismiss so the OnCancelListener from setOnCancelListener fires. It
     * also hides the keyboard that showPrompt opened.
     */
    public void dismiss() {
        dialog.cancel();
        AppVersion.hideKeyboard(context);
    }

    /**
     * The phone watcher comes off first because the shared field may still carry it from an
     * earlier phone prompt.
     */
    void showAuthyCodePrompt(final PositiveClickListener<String> listener) {
        removePhoneFormatter();
        showPrompt(R.string.two_factor_hint_authy_code,
                R.string.two_factor_dialog_auth_token,
                R.string.two_factor_dialog_confirm_message);
        showDialog(null);
        setButtons(R.string.two_factor_dialog_continue,
                R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            if (validateAuthyCode(validator)) {
                                // On empty input, the validator's error stays on the field and the
                                // dialog stays open.
                                listener.onPositiveClick(promptField.getEditableText().toString());
                            }
                    }
                },
                new DismissClickListener());
    }

    /**
     * Shows the message page with fade transitions. The positive listener always passes null
     * because this page has no input. Cancel calls dialog.cancel directly, so the keyboard is not
     * hidden here.
     */
    public void showInstallAuthy(final PositiveClickListener<String> listener) {
        this.flipper.setInAnimation(context, android.R.anim.fade_in);
        this.flipper.setOutAnimation(context, android.R.anim.fade_out);

        titleView.setText(R.string.two_factor_dialog_install_authy);
        View messageLayout = rootView.findViewById(R.id.messageLayout);
        flipper.setDisplayedChild(flipper.indexOfChild(messageLayout));
        Spanned message = Html.fromHtml(context.getString(R.string.two_factor_dialog_install_authy_message));
        TextView messageText = messageLayout.findViewById(R.id.message);
        messageText.setText(message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        showDialog(null);
        setButtons(R.string.two_factor_dialog_continue,
                R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPositiveClick(null);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
    }


    void showPhonePrompt(final PositiveClickListener<String> listener) {
        // The formatter is attached before showPrompt clears the field; it ignores empty text, so
        // clearing triggers no reformat.
        addPhoneFormatter();
        showPrompt(R.string.two_factor_hint_phone,
                R.string.two_factor_dialog_provide_phone,
                R.string.two_factor_dialog_provide_phone_message);
        showDialog(null);
        setButtons(R.string.two_factor_dialog_continue, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (validatePhone(validator)) {
                        listener.onPositiveClick(promptField.getEditableText().toString());
                    }
            }
        }, new DismissClickListener());
    }

    /**
     * Shows the overlay and spinner and disables both buttons, so no second submission can start
     * while a request runs. hideLoading reverses each step.
     */
    void showLoading() {
        rootView.findViewById(R.id.blackout_layout).setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        setButtonsEnabled(false);
    }

    void hideLoading() {
        rootView.findViewById(R.id.blackout_layout).setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        setButtonsEnabled(true);
    }

    void setButtonsEnabled(boolean enabled) {
        // The null checks cover calls made before the dialog is first shown, when the buttons do
        // not exist yet.
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(enabled);
        }
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    void setError(String errorMessage) {
        promptField.setError(errorMessage);
    }

    /**
     * The listener fires on every dismiss() and on the install page's cancel button, since both go
     * through cancel.
     */
    void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    interface PositiveClickListener<T> {
        void onPositiveClick(T value);
    }
}
