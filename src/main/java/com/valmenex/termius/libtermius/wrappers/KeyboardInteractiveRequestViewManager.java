/*
 * Drives one AlertDialog through the steps of opening a connection: choosing a protocol, picking
 * an identity or typing a username, entering a password, passphrase or keyboard-interactive
 * answer, confirming a host fingerprint, watching progress and logs, and seeing an error. Each
 * step sets the title, switches the ViewFlipper to that step's layout and wires the custom
 * positive and negative buttons to a ButtonClickListener. setDialogInfo must run before any
 * prompt, because most steps read mConnectionDialogInfo. showDialog assigns both button fields, so
 * prepareButtons and showConnected rely on an earlier showDialog call. Resume and pause add and
 * remove a global layout listener that toggles a spacer view.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.pincode.PinLockManager;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.prompt.CredentialSaver;
import com.server.auditor.ssh.client.prompt.IdentityAdapter;
import com.server.auditor.ssh.client.prompt.KeyboardUtils;
import com.server.auditor.ssh.client.prompt.PromptLayoutBuilder;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;
import com.server.auditor.ssh.client.yubikey.YubiKeyCodeClickListener;
import com.server.auditor.ssh.client.yubikey.YubiKeyCodesAdapter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the activity's lifecycle in the constructor, so the ON_RESUME and ON_PAUSE
 * methods below run automatically for as long as the activity lives.
 */
public class KeyboardInteractiveRequestViewManager implements LifecycleObserver {

    /**
     * Also cast to KeyboardInteractiveRequestActivity in preparePromptKeyboardInteractive, so
     * keyboard-interactive prompts need the host activity to be of that type.
     */
    private final AppCompatActivity mAppCompatActivity;
    private final String emptyValue = "";
    /**
     * One dialog instance is reused for every step; each prompt calls showDialog again instead of
     * building a new dialog.
     */
    private AlertDialog mDialog;
    /**
     * Inflated without a parent and set as the dialog's content; every step layout is looked up
     * inside this view.
     */
    private View mRootView;
    /**
     * Holds one child per step; a step is shown by setDisplayedChild(indexOfChild(layout)), and
     * several checks compare getDisplayedChild against such an index to learn which step is
     * current.
     */
    private ViewFlipper mRequestTypeViewFlipper;
    private TextView mStateTitle;
    private ProgressBar mConnectionProgressBar;
    /**
     * Shown or hidden only by the global layout listener created in resume.
     */
    private View mInvisibleView;
    /**
     * The edit text most recently set up by initEditTextForPassword or initEditTextForUserName;
     * hideKeyboard passes it to KeyboardUtils.
     */
    private View mLastEditFocused;
    /**
     * Assigned in showDialog to the dialog's own negative button.
     */
    private Button mNegativeButton;
    /**
     * Assigned in showDialog to a custom button added into the dialog's button bar, not the
     * dialog's built-in positive button, which showDialog hides.
     */
    private Button mPositiveButton;
    /**
     * Set by preparePromptKeyboardInteractive; applyCodeFromYubiKey writes a code into it and does
     * nothing while it is null.
     */
    private MaterialEditText mVerificationEditText;
    /**
     * Container of the YubiKey code list; made visible by showYubiKeysRecyclerView and hidden
     * again once a code is applied.
     */
    private LinearLayout mYubiKeyLayout;

    /**
     * Assigned by initIdentityListView; the username text watcher shows and hides it, and the
     * username positive button reads its visibility.
     */
    private RecyclerView mIdentityRecyclerView;
    /**
     * Holds the identity list and its selection; the username positive button takes the first
     * selected position from it.
     */
    private IdentityAdapter mIdentityAdapter;

    /**
     * Null until setDialogInfo; fillHostName, updateTitle and most prompts dereference it.
     */
    private ConnectionDialogInfo mConnectionDialogInfo;
    /**
     * Non-null exactly while a listener is registered on mRootView's tree observer, so resume
     * never adds a second one and pause only removes one that exists.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardStateListener = null;
    /**
     * Accumulated by updateConnectionLogs; null until the first call.
     */
    private String mConnectionLogs;
    /**
     * True when the last keyboard-interactive message contained either YubiKey marker;
     * showYubiKeysRecyclerView requires it.
     */
    private boolean mIsReadyForYubiKey = false;
    //set when the prompt itself mentions YubiKey; the codes list is not offered then
    private boolean mIsPAMAuth = false;

    /**
     * Order matters here: initDialog needs mRootView, and getAccentColorByCurrentTheme reads the
     * progress bar's context, so the progress bar lookup has to come before the tinting.
     */
    public KeyboardInteractiveRequestViewManager(AppCompatActivity appCompatActivity, LayoutInflater inflater) {
        mAppCompatActivity = appCompatActivity;
        mRootView = inflater.inflate(R.layout.connection_flow_dialog, null);

        mAppCompatActivity.getLifecycle().addObserver(this);

        initDialog();

        mConnectionProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress);

        // The same accent colour tints both the determinate and the indeterminate drawables, so
        // the bar keeps its colour when showProgress switches it to indeterminate.
        int accentColor = getAccentColorByCurrentTheme();
        mConnectionProgressBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        mConnectionProgressBar.setIndeterminateTintList(ColorStateList.valueOf(accentColor));

        mRequestTypeViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.flipper);
        mStateTitle = (TextView) mRootView.findViewById(R.id.state);
        mInvisibleView = mRootView.findViewById(R.id.invisible_view);

    }

    /**
     * Stops the indeterminate animation that showProgress starts; called from setDialogInfo.
     */
    private void dismissProgress() {
        mConnectionProgressBar.setIndeterminate(false);
    }

    /**
     * Uses the chaining host when one is set and the connection otherwise; an empty or null user
     * becomes "[user]", so a connection with host h and no user is shown through host_format with
     * "[user]" and h.
     */
    private void fillHostName(TextView textView) {
        String host;
        String user;
        if (mConnectionDialogInfo.chainingHost != null) {
            host = mConnectionDialogInfo.chainingHost.getHost();
            user = mConnectionDialogInfo.chainingHost.getSafeSshProperties().getUser();
        } else {
            host = mConnectionDialogInfo.connection.getHost();
            user = mConnectionDialogInfo.connection.getSafeSshProperties().getUser();
        }

        if (TextUtils.isEmpty(user)) {
            user = "[user]";
        }

        textView.setText(String.format(mAppCompatActivity.getString(R.string.host_format), user, host));
    }

    /**
     * Blue for theme type 0 and green for any other theme type.
     */
    private int getAccentColorByCurrentTheme() {
        int accentColor = ContextCompat.getColor(mConnectionProgressBar.getContext(), R.color.palette_blue);

        int themeType = AppSettings.getInstance().getThemeType();

        if (themeType != 0) {
            accentColor = ContextCompat.getColor(mConnectionProgressBar.getContext(), R.color.palette_green);
        }

        return accentColor;
    }

    /**
     * The negative button is declared so the dialog creates a button bar; showDialog later takes
     * that button's parent to hold the custom positive button. Cancel by back press and by outside
     * touch both start disabled.
     */
    private void initDialog() {
        mDialog = new AlertDialog.Builder(mAppCompatActivity)
                .setNegativeButton(R.string.no, null)
                .create();
        mDialog.setView(mRootView);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears any earlier text, forces a masked password input type, lets the keyboard's action key
     * submit through mOnEditorActionListener and records the field for hideKeyboard.
     */
    private MaterialEditText initEditTextForPassword(View layout) {
        final MaterialEditText authPromptEditText = (MaterialEditText) layout.findViewById(R.id.authPromptEditText);
        authPromptEditText.setOnEditorActionListener(mOnEditorActionListener);
        authPromptEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        authPromptEditText.setText("");
        authPromptEditText.setShowClearButton(false);
        authPromptEditText.setPrimaryColor(getAccentColorByCurrentTheme());
        mLastEditFocused = authPromptEditText;
        return authPromptEditText;
    }

    /**
     * Sets up the username field so typing swaps the identity list for the save checkbox; it does
     * not clear earlier text, unlike the password variant.
     */
    private MaterialEditText initEditTextForUserName(View layout) {
        final MaterialEditText authPromptEditText = (MaterialEditText) layout.findViewById(R.id.authPromptEditText);
        authPromptEditText.setOnEditorActionListener(mOnEditorActionListener);
        authPromptEditText.setShowClearButton(true);
        authPromptEditText.setPrimaryColor(getAccentColorByCurrentTheme());
        final LinearLayout checkboxLayout = (LinearLayout) layout.findViewById(R.id.checkbox_layout);
        final boolean isCheckboxAllowed = isCheckboxAllowed();
        authPromptEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Typing any character hides the identity list and shows the checkbox layout; clearing the
        // field brings the list back and hides the checkbox. For example, typing "a" shows the
        // checkbox, and deleting it shows the list again.
        authPromptEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mIdentityRecyclerView is assigned later in promptUsername by
                // initIdentityListView; this callback only runs on text edits, which happen after
                // that.
                mIdentityRecyclerView.setVisibility(View.GONE);
                if (isCheckboxAllowed) {
                    checkboxLayout.setVisibility(View.VISIBLE);
                } else {
                    checkboxLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    checkboxLayout.setVisibility(View.GONE);
                    mIdentityRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        mLastEditFocused = authPromptEditText;
        return authPromptEditText;
    }

    /**
     * Returns true, so the branches that test it always take the visible path.
     */
    private boolean isCheckboxAllowed() {
        return true;
    }

    /**
     * Turns off the layout's own eye toggle; revealing the text goes through the separate lock
     * ToggleButton instead.
     */
    private TextInputLayout initTextInputLayoutForPassword(View layout) {
        final TextInputLayout textInputLayout = (TextInputLayout) layout.findViewById(R.id.authPromptEditTextLayout);
        textInputLayout.setPasswordVisibilityToggleEnabled(false);
        return textInputLayout;
    }

    /**
     * Only looks up the lock button; its click behaviour is attached by
     * setOnClickListenerForUnlockButton. showRealLetters also uses this lookup for whichever
     * layout it remembered.
     */
    private ToggleButton initToggleButtonForPassword(View layout) {
        final ToggleButton togglePassLockButton = (ToggleButton) layout.findViewById(R.id.pass_lock_button);
        return togglePassLockButton;
    }

    private ToggleButton initToggleButtonForPassphrase(View layout) {
        final ToggleButton togglePassLockButton = (ToggleButton) layout.findViewById(R.id.pass_lock_button);
        return togglePassLockButton;
    }

    /**
     * The username step never offers masking, so its lock button is hidden.
     */
    private ToggleButton initToggleButtonForUsername(View layout) {
        final ToggleButton togglePassLockButton = (ToggleButton) layout.findViewById(R.id.pass_lock_button);
        togglePassLockButton.setVisibility(View.GONE);
        return togglePassLockButton;
    }

    /**
     * Decides whether to store the entered value: true only when the checkbox row is visible and
     * the box is checked. It also re-tints the checkbox as a side effect.
     */
    private boolean isNeedSave(View layout) {
        final LinearLayout checkboxLayout = (LinearLayout) layout.findViewById(R.id.checkbox_layout);
        final CheckBox checkBox = (AppCompatCheckBox) layout.findViewById(R.id.checkbox);
        checkBox.setButtonTintList(ColorStateList.valueOf(getAccentColorByCurrentTheme()));
        return (checkboxLayout.getVisibility() == View.VISIBLE &&
                checkBox.isChecked());
    }

    /**
     * A null text hides the button, otherwise the button is shown with that string resource. Any
     * value other than BUTTON_POSITIVE is treated as the negative button.
     */
    private void prepareButton(int button, Integer text) {
        if (text == null) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                mPositiveButton.setVisibility(View.GONE);
            } else {
                mNegativeButton.setVisibility(View.GONE);
            }
        } else {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                mPositiveButton.setVisibility(View.VISIBLE);
                mPositiveButton.setText(text);
            } else {
                mNegativeButton.setVisibility(View.VISIBLE);
                mNegativeButton.setText(text);
            }
        }
    }

    /**
     * Setting the View click listener replaces the dialog's own handler for its negative button,
     * so a click calls nc instead of dismissing the dialog. A null listener leaves the button
     * doing nothing on click.
     */
    private void prepareButtons(Integer pText, Integer nText, View.OnClickListener pc, View.OnClickListener nc) {
        prepareButton(DialogInterface.BUTTON_POSITIVE, pText);
        prepareButton(DialogInterface.BUTTON_NEGATIVE, nText);

        mPositiveButton.setOnClickListener(pc);

        mNegativeButton.setOnClickListener(nc);

        // With the retry label the negative button is shown by prepareButton and then hidden here,
        // so showErrorLogs ends up with only the OK button visible.
        if (nText != null && nText.equals(R.string.retry_dialog_button_text)) {
            mNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the keyboard-interactive step on the password layout and picks a YubiKey mode from
     * the server's message. The returned layout is what promptPassword then flips to and reads its
     * field from.
     */
    private View preparePromptKeyboardInteractive(String message) {
        AnalyticsTracker.getInstance().trackAuthProperty(AvoTracker.ConnectionProperty.KEYBOARD_INTERACTIVE);

        mStateTitle.setText(mAppCompatActivity.getString(R.string.keyboard_interactive_request));
        View layout = mRootView.findViewById(R.id.password_layout);

        layout = new PromptLayoutBuilder(layout)
                .setHostnameVisible(true)
                .setVerificationVisible(true)
                .setCheckboxVisible(true)
                .build();

        mVerificationEditText = (MaterialEditText) layout.findViewById(R.id.authPromptEditText);
        mVerificationKeysFromYubiKey = (RecyclerView) layout.findViewById(R.id.yubikey_codes_recycler_view);
        mYubiKeyLayout = (LinearLayout) layout.findViewById(R.id.yubikey_layout);
        TextView keyBoardInteractiveTextView = (TextView) layout.findViewById(R.id.keyboard_interactive_message);

        // The checks run in order, so a message containing both "Verification code:" and "YubiKey"
        // takes the first branch. Only this first branch replaces the server's text with a local
        // NFC string; the other two show the message as received.
        if (message.contains("Verification code:")) {
            mIsReadyForYubiKey = true;
            mIsPAMAuth = false;
            keyBoardInteractiveTextView.setText(R.string.nfc_verification_message);
        } else if (message.contains("YubiKey")) {
            mIsReadyForYubiKey = true;
            mIsPAMAuth = true;
            keyBoardInteractiveTextView.setText(message);
        } else {
            mIsReadyForYubiKey = false;
            mIsPAMAuth = false;
            keyBoardInteractiveTextView.setText(message);
        }

        // The cast needs the host activity to be a KeyboardInteractiveRequestActivity, otherwise
        // it throws ClassCastException. tryGetCodesAgain runs after mIsReadyForYubiKey and
        // mIsPAMAuth are set, which showYubiKeysRecyclerView checks.
        KeyboardInteractiveRequestActivity keyboardInteractiveRequestActivity = (KeyboardInteractiveRequestActivity) mAppCompatActivity;
        keyboardInteractiveRequestActivity.tryGetCodesAgain();

        TextView hostname = (TextView) layout.findViewById(R.id.hostname_text_view);
        fillHostName(hostname);

        return layout;
    }

    /**
     * Configures the passphrase layout in place; the key label is filled only when a chaining host
     * is set, otherwise it keeps whatever the layout already holds.
     */
    private void preparePromptPassphraseView(View layout) {
        layout = new PromptLayoutBuilder(layout)
                .setHostnameVisible(true)
                .setKeyLabelVisible(true)
                .setCheckboxVisible(true)
                .setSaveOptionVisible(true)
                .build();

        TextView hostname = (TextView) layout.findViewById(R.id.hostname_text_view);
        TextView keyLabel = (TextView) layout.findViewById(R.id.keyTextView);

        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
        fillHostName(hostname);
        if(mConnectionDialogInfo.chainingHost != null){
            keyLabel.setText(mConnectionDialogInfo.chainingHost.getSafeSshProperties().getSshKey().getLabel());
        }
        checkBox.setHint(mAppCompatActivity.getString(R.string.save_passphrase));
    }

    /**
     * Configures the password layout and offers the save option only for a stored host: a host id
     * of null or 0 hides it, an id of 5 shows it.
     */
    private View preparePromptPasswordView() {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_password));
        View layout = mRootView.findViewById(R.id.password_layout);

        layout = new PromptLayoutBuilder(layout)
         .setHostnameVisible(true)
         .setCheckboxVisible(true)
         .setSaveOptionVisible(mConnectionDialogInfo.connection.getHostId() != null && mConnectionDialogInfo.connection.getHostId() > 0)
         .build();

        TextView hostname = (TextView) layout.findViewById(R.id.hostname_text_view);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) layout.findViewById(R.id.checkbox);

        checkBox.setButtonTintList(ColorStateList.valueOf(getAccentColorByCurrentTheme()));


        if (!isCheckboxAllowed()) {
            checkBox.setVisibility(View.GONE);
        }

        fillHostName(hostname);

        checkBox.setHint(mAppCompatActivity.getString(R.string.save_password));

        return layout;
    }

    /**
     * Configures the username layout; the save checkbox follows the same stored-host rule as the
     * password step, with the id required to be non-null and above 0.
     */
    private void preparePromptUsernameView(View layout) {
        layout = new PromptLayoutBuilder(layout)
                .setHostnameVisible(true)
                .setCheckboxVisible(true)
                .setUsernameVisible(true)
                .build();

        TextView hostname = (TextView) layout.findViewById(R.id.hostname_text_view);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) layout.findViewById(R.id.checkbox);
        checkBox.setButtonTintList(ColorStateList.valueOf(getAccentColorByCurrentTheme()));

        fillHostName(hostname);
        //Show checkbox if we have this host in the DB, otherwise not show
        if (mConnectionDialogInfo.connection.getHostId() != null && mConnectionDialogInfo.connection.getHostId() > 0) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setHint(mAppCompatActivity.getString(R.string.save_username));
        } else {
            checkBox.setVisibility(View.GONE);
        }

    }

    /**
     * Protocol choice is the only step that can be cancelled by touching outside the dialog.
     * Cancelling hides the keyboard, dismisses the dialog, finishes the activity without a
     * transition and sends result code 9 with no bundle to the result receiver.
     */
    private void promptConnectionType(final View.OnClickListener pc) {
        AnalyticsTracker.getInstance().trackAuthProperty(AvoTracker.ConnectionProperty.PROTOCOL);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideKeyboard(true, mConnectionDialogInfo.isTerminalSession);
                closeDialog();
                mAppCompatActivity.finish();
                mAppCompatActivity.overridePendingTransition(0, 0);
                mConnectionDialogInfo.resultReceiver.send(9, null);
            }
        });

        mStateTitle.setText(mAppCompatActivity.getString(R.string.determining_connection_type));

        View layout = mRootView.findViewById(R.id.connection_type_layout);

        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));

        final ViewGroup sshLayout = (ViewGroup) layout.findViewById(R.id.ssh_layout);
        final ViewGroup teTnLayout = (ViewGroup) layout.findViewById(R.id.telnet_layout);
        final ViewGroup moshLayout = (ViewGroup) layout.findViewById(R.id.mosh_layout);

        int accentColor = getAccentColorByCurrentTheme();

        sshLayout.setBackgroundColor(accentColor);
        teTnLayout.setBackgroundColor(accentColor);
        moshLayout.setBackgroundColor(accentColor);

        // All three protocol rows share one listener, so pc must tell them apart by the clicked
        // view.
        sshLayout.setOnClickListener(pc);
        teTnLayout.setOnClickListener(pc);
        moshLayout.setOnClickListener(pc);

        // showDialog comes first because prepareButtons needs the button fields it assigns;
        // passing nulls then hides both buttons, so a row tap is the only way forward.
        showDialog(null);

        prepareButtons(null, null, null, null);
    }

    /**
     * Prompts for a key passphrase. An empty value shows a required-field error and no callback
     * runs; a non-empty value locks the field, reports the value to the listener and then saves it
     * if the save checkbox is checked.
     */
    private void promptPassphrase(final KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        AnalyticsTracker.getInstance().trackAuthProperty(AvoTracker.ConnectionProperty.PASSPHRASE);
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_passphrase));

        final View layout = mRootView.findViewById(R.id.passphrase_layout);
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));

        final MaterialEditText editForPassphrase = initEditTextForPassword(layout);

        final TextInputLayout passwordInputLayout = initTextInputLayoutForPassword(layout);

        final ToggleButton lockButton = initToggleButtonForPassphrase(layout);

        if (lockButton != null) {
            setOnClickListenerForUnlockButton(lockButton, layout, editForPassphrase);
        }

        editForPassphrase.setEnabled(true);

        // Runs after the edit text setup and before showDialog, so the layout is fully configured
        // before it appears and gets focus.
        preparePromptPassphraseView(layout);

        editForPassphrase.setHint(mAppCompatActivity.getString(R.string.pass_phrase));
        editForPassphrase.setFloatingLabelText(mAppCompatActivity.getString(R.string.pass_phrase));
        editForPassphrase.setPrimaryColor(getAccentColorByCurrentTheme());
        showDialog(editForPassphrase);

        View.OnClickListener pc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = editForPassphrase.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    editForPassphrase.setEnabled(false);
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                    listener.onPositiveClick(value);
                    if (isNeedSave(layout)) {
                        CredentialSaver.savePassphrase(mConnectionDialogInfo.connection, value);
                    }
                } else {
                    editForPassphrase.setError(mAppCompatActivity.getString(R.string.required_field));
                }
            }
        };

        View.OnClickListener nc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
            }
        };

        prepareButtons(R.string.ok, R.string.cancel, pc, nc);
    }

    /**
     * Shared by the plain password step and the keyboard-interactive step; the caller has already
     * set the title and configured the layout passed in. Validation and saving follow the
     * passphrase step, with saving keyed by connection and session id.
     */
    private void promptPassword(final View layout, final KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        AnalyticsTracker.getInstance().trackAuthProperty(AvoTracker.ConnectionProperty.PASSWORD);

        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));

        final MaterialEditText editForPassword = initEditTextForPassword(layout);

        final TextInputLayout passwordInputLayout = initTextInputLayoutForPassword(layout);

        final ToggleButton lockButton = initToggleButtonForPassword(layout);

        if (lockButton != null) {
            setOnClickListenerForUnlockButton(lockButton, layout, editForPassword);
        }

        editForPassword.setEnabled(true);

        editForPassword.setHint(mAppCompatActivity.getString(R.string.prompt_password));
        editForPassword.setFloatingLabelText(mAppCompatActivity.getString(R.string.prompt_password));
        editForPassword.setPrimaryColor(getAccentColorByCurrentTheme());
        showDialog(editForPassword);

        View.OnClickListener pc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = editForPassword.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    editForPassword.setEnabled(false);
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                    listener.onPositiveClick(value);
                    if (isNeedSave(layout)) {
                        CredentialSaver.savePassword(mConnectionDialogInfo.connection, mConnectionDialogInfo.sessionId, value);
                    }
                } else {
                    editForPassword.setError(mAppCompatActivity.getString(R.string.required_field));
                }
            }
        };

        View.OnClickListener nc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
            }
        };

        prepareButtons(R.string.ok, R.string.cancel, pc, nc);
    }

    /**
     * Shows a yes/no message such as a host fingerprint question, doubling every line break for
     * spacing, so "a\nb" is displayed as "a\n\nb". Connect reports null to the listener, Cancel
     * reports a negative click.
     */
    private void promptRequestFingerprint(final String message, final KeyboardInteractiveRequestActivity.ButtonClickListener listener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_fingerprint));

        View layout = mRootView.findViewById(R.id.messageLayout);
        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));

        TextView messageTextView = (TextView) layout.findViewById(R.id.message);
        messageTextView.setText(message.replaceAll("\n", "\n\n"));

        showDialog(null);

        View.OnClickListener pc = v -> listener.onPositiveClick(null);
        View.OnClickListener nc = v -> listener.onNegativeClick();

        prepareButtons(R.string.connect, R.string.cancel, pc, nc);
    }

    /**
     * Fills the identity list from the identity database. When a not-deleted multikey exists and
     * its first entry has a username, a synthetic identity built from secure storage is put at
     * position 0 and preselected.
     */
    private void initIdentityListView(final View layout) {
        ArrayList<Identity> identityes = new ArrayList<Identity>();
        List<Identity> fromDB = ServiceLocator.getInstance().getIdentityDb().getItemsForBaseAdapter();
        identityes.addAll(fromDB);

        TextView multiKeyTextView = (AppCompatTextView) layout.findViewById(R.id.use_multikey);
        List<MultiKeyDBModel> multiKeys =  ServiceLocator.getInstance().getMultiKeyDb().getItemListWhichNotDeleted();

        if (multiKeyTextView != null && multiKeys.size() > 0) {
            String username = multiKeys.get(0).getUsername();
            if (!TextUtils.isEmpty(username)) {
                // Both values are read from secure storage with an empty byte array as the default
                // and turned into strings with the platform default charset.
                String storedKey = new String(AppSettings.getInstance().getSecureStorage().getBytes("7465616D5F6465766963655F7373685F707269766174655F6B6579", new byte[0]));
                String storedTitleName = new String(AppSettings.getInstance().getSecureStorage().getBytes("7465616D5F696E666F5F6E616D65", new byte[0]));
                SshKeyDBModel sshKeyDBModel = new SshKeyDBModel("","", storedKey, "");
                Identity multiKeyIdentity = new Identity(username,"", sshKeyDBModel,false);
                multiKeyIdentity.setMultiKey(true);
                multiKeyIdentity.setTitle(layout.getContext().getString(R.string.multikey_with_team_name, storedTitleName));
                identityes.add(0, multiKeyIdentity);

                multiKeyTextView.setVisibility(View.VISIBLE);
            }
        }

        mIdentityRecyclerView = (RecyclerView) layout.findViewById(R.id.identity_list_view);
        // Clicking a row keeps a single selection: any earlier selection is cleared before the
        // clicked position is selected, and the whole list is redrawn.
        mIdentityAdapter = new IdentityAdapter(mAppCompatActivity, identityes,
                position -> {
                    mIdentityRecyclerView.requestFocus();
                    if (mIdentityAdapter.getSelectedCount() > 0) {
                        mIdentityAdapter.clearSelection();
                    }
                    mIdentityAdapter.selectPosition(position);
                    mIdentityAdapter.notifyDataSetChanged();
                });
        // Preselects position 0 whenever the first multikey has a username, so the positive button
        // submits that entry unless the user picks another row or starts typing.
        if (multiKeys.size() > 0 && !TextUtils.isEmpty(multiKeys.get(0).getUsername())) {
            mIdentityAdapter.selectPosition(0);
        }
        mIdentityRecyclerView.setAdapter(mIdentityAdapter);
        mIdentityRecyclerView.setLayoutManager(new LinearLayoutManager(mAppCompatActivity, RecyclerView.VERTICAL, false));
    }

    /**
     * Asks for a username or a stored identity. The positive button prefers a selected identity
     * while the list is visible and otherwise wraps the typed text in a new Identity with no
     * password or key. Here saving happens before the listener is called, the reverse of the
     * password and passphrase steps.
     */
    private void promptUsername(final KeyboardInteractiveRequestActivity.ButtonClickListener<Identity> listener) {
        AnalyticsTracker.getInstance().trackAuthProperty(AvoTracker.ConnectionProperty.USERNAME);

        mStateTitle.setText(mAppCompatActivity.getString(R.string.requesting_username));

        final View layout = mRootView.findViewById(R.id.username_layout);

        initToggleButtonForUsername(layout);

        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));

        preparePromptUsernameView(layout);

        final MaterialEditText editForUserName = initEditTextForUserName(layout);

        editForUserName.setEnabled(true);

        editForUserName.setHint(mAppCompatActivity.getString(R.string.username));
        editForUserName.setFloatingLabelText(mAppCompatActivity.getString(R.string.username));

        initIdentityListView(layout);

        editForUserName.setPrimaryColor(getAccentColorByCurrentTheme());
        showDialog(editForUserName);

        View.OnClickListener pc = v -> {
            if (mIdentityRecyclerView.getVisibility() == View.VISIBLE && mIdentityAdapter.getSelectedCount() != 0) {
                editForUserName.setEnabled(false);
                editForUserName.setShowClearButton(false);
                // Only the first selected position is used; the click handler keeps at most one
                // selected anyway.
                final Identity identity = mIdentityAdapter.getIdentity(mIdentityAdapter.getSelectedPositions().get(0));
                if(identity != null && identity.isMultiKey()) {
                    AnalyticsTracker.getInstance().trackCopyAsAuthorizedKeysPressed();
                }
                listener.onPositiveClick(identity);
            } else {
                String value = editForUserName.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    editForUserName.setEnabled(false);
                    editForUserName.setShowClearButton(false);
                    final Identity identity = new Identity(value, null, null, false);
                    if (isNeedSave(layout)) {
                        CredentialSaver.saveUsername(mConnectionDialogInfo.connection, value);
                    }
                    listener.onPositiveClick(identity);
                } else {
                    editForUserName.setError(mAppCompatActivity.getString(R.string.required_field));
                }

            }
        };

        View.OnClickListener nc = v -> listener.onNegativeClick();

        prepareButtons(R.string.ok, R.string.cancel, pc, nc);
    }

    /**
     * Checking the lock button reveals the text straight away when no PIN or other lock exists.
     * When a lock exists it remembers the layout, hides the keyboard, leaves the button unchecked
     * and asks PinScreenActivity for confirmation with request code 100; showRealLetters or
     * stayPointsInsteadLetters finish that flow. Unchecking masks the text again.
     */
    private void setOnClickListenerForUnlockButton(final ToggleButton lockButton, final View layout, final EditText editTextForLock) {
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton lockButton = (ToggleButton) v;
                if (lockButton.isChecked()) {
                    PinLockManager pinLockManager = new PinLockManager();
                    AppSettings appSettings = AppSettings.getInstance();
                    boolean hasMasterPassword = pinLockManager.hasAnyLock(appSettings.getSecureStorage());
                    if (hasMasterPassword) {
                        mLayoutWithToggleLockButton = layout;
                        KeyboardUtils.hideKeyboardForView(mAppCompatActivity, editTextForLock);
                        Intent intentValidation = new Intent(mAppCompatActivity, PinScreenActivity.class);
                        intentValidation.setAction("pin_screen_action_confirm_4");
                        // The button is unchecked before the confirmation screen opens, so the
                        // text stays masked unless showRealLetters later checks the button and
                        // reveals it.
                        lockButton.setChecked(false);
                        mAppCompatActivity.startActivityForResult(intentValidation, 100);
                    } else {
                        lockButton.setBackgroundResource(R.drawable.btn_pass_unlock);
                        editTextForLock.setTransformationMethod(null);
                    }
                } else {
                    lockButton.setBackgroundResource(R.drawable.btn_pass_lock);
                    editTextForLock.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }


    /**
     * Shows the dialog and finds or creates the custom positive button; it runs on every step, so
     * the button fields always point at the current dialog's views. When an edit text is given, it
     * opens the keyboard, focuses the field and, after the current message queue drains, sends
     * accessibility focus and window-change events for it.
     */
    private void showDialog(EditText focusedEditText) {
        mDialog.show();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        mNegativeButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        mNegativeButton.setTextColor(getAccentColorByCurrentTheme());

        ViewGroup root = (ViewGroup) mNegativeButton.getParent();
        // Looks the custom button up by a fixed id, so repeated calls reuse the button added the
        // first time instead of adding another one to the bar.
        Button positiveButton = (Button) root.findViewById(663940970);

        if (positiveButton == null) {
            Context wrapper = new ContextThemeWrapper(mAppCompatActivity, R.style.buttonAccent);
            mPositiveButton = new AppCompatButton(wrapper);
            mPositiveButton.setBackgroundTintList(ColorStateList.valueOf(getAccentColorByCurrentTheme()));
            mPositiveButton.setId(663940970);
            root.addView(mPositiveButton);
        } else {
            mPositiveButton = positiveButton;
        }

        if (focusedEditText != null) {
            KeyboardUtils.showKeyboard(mAppCompatActivity);
            final EditText editText = focusedEditText;
            focusedEditText.post(new Runnable() {
                @Override
                public void run() {
                    editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            });
            editText.requestFocus();
        }
    }

    /**
     * Switches to the log layout and scrolls to the bottom only after the text view has laid out
     * the new text, which is why the scroll is posted rather than run at once.
     */
    private void showLogs(String logs) {
        View layout = mRootView.findViewById(R.id.log_layout);

        mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(layout));

        final ScrollView logScrollView = (ScrollView) layout.findViewById(R.id.log_scroll_view);
        TextView logTextView = (TextView) layout.findViewById(R.id.log_text_view);
        logTextView.setText(logs);

        logTextView.post(new Runnable() {
            @Override
            public void run() {
                logScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        showDialog(null);
    }

    /**
     * Sets the header: an OS icon for Host connections, and the alias when one is non-empty,
     * otherwise the host. A null connection fails the instanceof test, skips the icon and is
     * reported as an error before the activity finishes.
     */
    private void updateTitle() {
        if (mConnectionDialogInfo.connection instanceof Host) {
            Drawable drawable = OsIconProvider.forOsType(mConnectionDialogInfo.connection.getOsModelType()).getActiveIcon(mAppCompatActivity);
            ImageView imageView = (ImageView) mRootView.findViewById(R.id.host_icon);
            imageView.setImageDrawable(drawable);
        }

        if (mConnectionDialogInfo.connection != null) {
            String label = mConnectionDialogInfo.connection.getHost();
            if (!TextUtils.isEmpty(mConnectionDialogInfo.connection.getAlias())) {
                label = mConnectionDialogInfo.connection.getAlias();
            }

            TextView textView = (TextView) mRootView.findViewById(R.id.alias);
            textView.setText(label);
        } else {
            ErrorReporter.report(new NullPointerException("DialogInfo = " + mConnectionDialogInfo));
            mAppCompatActivity.finish();
        }
    }

    /**
     * Has an effect only after showKeyboardInteractive has set the listener and the verification
     * field; it fills in the code, submits it as the answer and hides the code list.
     */
    public void applyCodeFromYubiKey(String code) {
        if (mVerificationEditText != null && mKeyboardInteractiveListener != null) {
            mVerificationEditText.setText(code);
            mKeyboardInteractiveListener.onPositiveClick(code);
            if (mYubiKeyLayout != null) {
                mYubiKeyLayout.setVisibility(View.GONE);
            }
        }
    }

    void closeDialog() {
        mDialog.dismiss();
    }

    /**
     * Reverses the cancel behaviour set by promptConnectionType: no back or outside cancel, and a
     * cancel listener that does nothing.
     */
    public void dismissCancelListener() {
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Passes the edit text recorded by the last initEditText call, which may belong to an earlier
     * step.
     */
    public void hideKeyboard(boolean isTapForHideKeyboardAlloyed, boolean isTerminalSession) {
        KeyboardUtils.hideKeyboard(mAppCompatActivity, mLastEditFocused, isTapForHideKeyboardAlloyed, isTerminalSession);
    }

    /**
     * True only when logs are enabled for this connection and the log layout is the current
     * flipper child.
     */
    public boolean isConnectionLogsShown() {
        View layout = mRootView.findViewById(R.id.log_layout);
        return mConnectionDialogInfo.isShowLogs &&
                mRequestTypeViewFlipper.getDisplayedChild() == mRequestTypeViewFlipper.indexOfChild(layout);
    }

    public boolean isPAMYubikey() {
        return mIsPAMAuth;
    }

    /**
     * Any editor action, such as the keyboard's done key, acts like tapping the positive button,
     * so typed answers get the same empty-value check.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            mPositiveButton.performClick();
            return true;
        }
    };

    /**
     * Stored by showKeyboardInteractive so codes chosen from the YubiKey list can be submitted
     * without a button press.
     */
    private KeyboardInteractiveRequestActivity.ButtonClickListener<String> mKeyboardInteractiveListener;


    /**
     * Drops the global layout listener while paused; API 16 and above use the renamed removal
     * method. Clearing the field lets resume register a fresh one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
        if (mRootView != null && mKeyboardStateListener != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStateListener);
            } else {
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardStateListener);
            }

            mKeyboardStateListener = null;
        }
    }

    /**
     * Registers the global layout listener once per resume. On each layout it reads the visible
     * window frame and the root view height, takes keypadHeight as the frame bottom minus that
     * height, and shows the spacer view only when the height test holds and the passphrase or
     * username step is displayed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
        if (mKeyboardStateListener == null && mRootView != null) {
            mKeyboardStateListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Rect rect = new Rect();
                    mRootView.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = mRootView.getRootView().getHeight();
                    int keypadHeight = rect.bottom - screenHeight;

                    final View passphraseLayout = mRootView.findViewById(R.id.passphrase_layout);
                    final View usernameLayout = mRootView.findViewById(R.id.username_layout);

                    if ((screenHeight > keypadHeight * 0.15) && (mRequestTypeViewFlipper.getDisplayedChild() == mRequestTypeViewFlipper.indexOfChild(passphraseLayout)
                            || mRequestTypeViewFlipper.getDisplayedChild() == mRequestTypeViewFlipper.indexOfChild(usernameLayout))) {
                        mInvisibleView.setVisibility(View.VISIBLE);
                    } else {
                        mInvisibleView.setVisibility(View.GONE);
                    }
                }
            };

            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardStateListener);
        }
    }

    /**
     * The layout whose lock button started a PIN confirmation; null when no confirmation is
     * pending.
     */
    private View mLayoutWithToggleLockButton;

    /**
     * Must be called before any prompt; it also refreshes the header and stops the progress
     * animation.
     */
    void setDialogInfo(ConnectionDialogInfo dialogInfo) {
        mConnectionDialogInfo = dialogInfo;
        updateTitle();
        dismissProgress();
    }

    /**
     * Does nothing unless the dialog is showing. It switches to the empty layout and hides both
     * buttons, relying on showDialog having assigned them earlier.
     */
    public void showConnected() {
        if (mDialog.isShowing()) {
            if (mConnectionDialogInfo.connection instanceof Host) {
                Drawable drawable = OsIconProvider.forOsType(mConnectionDialogInfo.connection.getOsModelType()).getActiveIcon(mAppCompatActivity);
                ImageView imageView = (ImageView) mRootView.findViewById(R.id.host_icon);
                imageView.setImageDrawable(drawable);
            }

            mStateTitle.setText(mAppCompatActivity.getString(R.string.connected));

            mRequestTypeViewFlipper.setDisplayedChild(mRequestTypeViewFlipper.indexOfChild(mRootView.findViewById(R.id.empty_layout)));

            mPositiveButton.setVisibility(View.GONE);
            mNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the logs gathered so far with only a Cancel button; later updateConnectionLogs calls
     * refresh this view while it is displayed.
     */
    public void showConnectionLogs(final KeyboardInteractiveRequestActivity.ButtonClickListener listener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.connecting));

        showLogs(mConnectionLogs);

        View.OnClickListener pc = null;
        View.OnClickListener nc = v -> listener.onNegativeClick();

        prepareButtons(null, R.string.cancel, pc, nc);
    }

    public void showConnectionType(View.OnClickListener listener) {
        promptConnectionType(listener);
    }

    /**
     * Shows the connection info's message, not the gathered connection logs, with OK; the retry
     * label makes prepareButtons hide the negative button.
     */
    public void showErrorLogs(final KeyboardInteractiveRequestActivity.ButtonClickListener<Void> listener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.connection_failed));

        showLogs(mConnectionDialogInfo.message);

        View.OnClickListener pc = v -> listener.onPositiveClick(null);
        View.OnClickListener nc = v -> listener.onNegativeClick();

        prepareButtons(R.string.ok, R.string.retry_dialog_button_text, pc, nc);
    }

    /**
     * The listener is stored before the prompt is built, so YubiKey codes that arrive after
     * tryGetCodesAgain can already submit.
     */
    public void showKeyboardInteractive(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        mKeyboardInteractiveListener = listener;

        promptPassword(preparePromptKeyboardInteractive(mConnectionDialogInfo.message), listener);
    }

    /**
     * Changes only the title, the progress animation and the buttons; it neither switches the
     * flipper nor calls showDialog, so it relies on buttons assigned by an earlier step.
     */
    public void showProgress(final KeyboardInteractiveRequestActivity.ButtonClickListener listener) {
        mStateTitle.setText(mAppCompatActivity.getString(R.string.connecting));
        mConnectionProgressBar.setIndeterminate(true);

        View.OnClickListener pc = null;
        View.OnClickListener nc = v -> listener.onNegativeClick();

        prepareButtons(null, R.string.cancel, pc, nc);
    }

    public void showPromptPassphrase(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        promptPassphrase(listener);
    }

    public void showPromptPassword(KeyboardInteractiveRequestActivity.ButtonClickListener<String> listener) {
        promptPassword(preparePromptPasswordView(), listener);
    }

    public void showPromptUsername(KeyboardInteractiveRequestActivity.ButtonClickListener<Identity> listener) {
        promptUsername(listener);
    }

    /**
     * The question text comes from the connection info's message, so setDialogInfo must have
     * supplied it.
     */
    public void showPromptYesNo(KeyboardInteractiveRequestActivity.ButtonClickListener listener) {
        promptRequestFingerprint(mConnectionDialogInfo.message, listener);
    }

    /**
     * Called after a successful lock confirmation; checks the remembered layout's lock button and
     * unmasks its field. Both password and passphrase layouts use the same view ids, so the
     * password lookups serve either.
     */
    public void showRealLetters() {
        if (null != mLayoutWithToggleLockButton) {
            final ToggleButton lockButton = initToggleButtonForPassword(mLayoutWithToggleLockButton);
            lockButton.setChecked(true);
            lockButton.setBackgroundResource(R.drawable.btn_pass_unlock);

            final TextInputLayout passwordInputLayout = initTextInputLayoutForPassword(mLayoutWithToggleLockButton);
            passwordInputLayout.getEditText().setTransformationMethod(null);
            KeyboardUtils.showKeyboard(mAppCompatActivity);
        }
    }

    /**
     * Offers YubiKey codes only on a keyboard-interactive step whose message contained one of the
     * YubiKey markers and that is not the PAM variant; tapping a code submits it through
     * applyCodeFromYubiKey. The keyboard is hidden so the list has room.
     */
    public void showYubiKeysRecyclerView(ArrayList<YubiKeyCode> codes) {
        if (mVerificationKeysFromYubiKey != null && mIsReadyForYubiKey && !mIsPAMAuth) {
            YubiKeyCodesAdapter mAdapter = new YubiKeyCodesAdapter(mAppCompatActivity, codes);
            mAdapter.setOnItemClickListener(new YubiKeyCodeClickListener() {
                @Override
                public void onItemClick(YubiKeyCode yubiKeyCode) {
                    applyCodeFromYubiKey(yubiKeyCode.getCode());
                }
            });
            mVerificationKeysFromYubiKey.setLayoutManager(new LinearLayoutManager(mAppCompatActivity));
            mVerificationKeysFromYubiKey.setAdapter(mAdapter);
            mYubiKeyLayout.setVisibility(View.VISIBLE);
            hideKeyboard(true, mConnectionDialogInfo.isTerminalSession);
        }
    }

    /**
     * Ends a pending lock confirmation without revealing: the remembered layout is dropped and the
     * field stays masked.
     */
    public void stayPointsInsteadLetters() {
        mLayoutWithToggleLockButton = null;
        KeyboardUtils.showKeyboard(mAppCompatActivity);
    }

    /**
     * The first call stores the text, later calls append it after a newline, so "a" then "b" gives
     * "a\nb". The visible log view is refreshed only while it is displayed; otherwise the text
     * waits for showConnectionLogs.
     */
    public void updateConnectionLogs(String logs) {
        if (mConnectionLogs == null) {
            mConnectionLogs = logs;
        } else {
            mConnectionLogs += "\n" + logs;
        }
        View layout = mRootView.findViewById(R.id.log_layout);

        if (mRequestTypeViewFlipper.getDisplayedChild() == mRequestTypeViewFlipper.indexOfChild(layout)) {
            final ScrollView logScrollView = (ScrollView) layout.findViewById(R.id.log_scroll_view);
            TextView logTextView = (TextView) layout.findViewById(R.id.log_text_view);
            logTextView.setText(mConnectionLogs);

            logScrollView.post(() -> logScrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    /**
     * Assigned by preparePromptKeyboardInteractive; while it is null, showYubiKeysRecyclerView
     * does nothing.
     */
    private RecyclerView mVerificationKeysFromYubiKey;

}
