/*
 * Edits or creates an SSH identity (username, password, optional SSH key and title), saves it
 * through the identity API and then starts a full sync. The identity editor layout holds the
 * fields. setEditedIdentity switches to edit mode by storing a positive local id, and that id then
 * picks the screen title, whether stored server fields are copied into the model, and whether the
 * save is a PUT or a POST. Saving first checks ownership of shared items. It then saves at once or
 * waits for the repeat dialog's confirm button. A lock toggle reveals the password, and asks for
 * the PIN first when any lock is set.
 */
package com.server.auditor.ssh.client.identity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.pincode.PinLockManager;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.dialog.RepeatDialog;
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class CreateIdentityFragment extends AbstractEditorFragment implements TitleProvider {
    /**
     * Request code for the PIN confirmation screen; onActivityResult matches it to reveal the
     * password after a successful confirmation.
     */
    private static final int REQUEST_CODE_CREATE_PIN = 100;

    private EditText titleEditText;

    private IdentityEditorLayout identityEditorLayout;
    private ToggleButton passLockButton;
    private MaterialEditText passwordEditText;

    /**
     * -1 means a new identity and any value above zero means an existing row is being edited; 0
     * also counts as new because every check uses localId > 0.
     */
    private long localId = -1;
    /**
     * Starts as an empty identity so onCreateView can fill the fields even when setEditedIdentity
     * was never called.
     */
    private Identity identity = new Identity();

    /**
     * Save is disabled only by an invalid password; the username is checked later, in save().
     */
    @Override
    public boolean isSaveDisabled() {
        return !identityEditorLayout.isPasswordValid();
    }

    /**
     * Each username keystroke invalidates the options menu, so the activity rebuilds the menu and
     * prepares its items again against the new text.
     */
    @Override
    public void bindListeners() {
        identityEditorLayout.getUsernameEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                requireActivity().invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void save() {
        // A non-owner may not save a shared identity; they get an alert, and nothing is built or
        // stored.
        if (identity.isShared() && !AppSettings.getSettings().isOwner()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        // An invalid username ends the save silently, before buildIdentityModel hides the
        // keyboard.
        if (!identityEditorLayout.isUsernameValid()) return;
        IdentityDBModel identityDBModel = buildIdentityModel();
        DialogInterface.OnClickListener ok = createRepeatDialogListener(identityDBModel);
        // When a non-deleted duplicate exists, the repeat dialog is shown and saving waits for its
        // confirm button; otherwise the model is saved at once.
        boolean duplicateExist = showRepeatWarningIfNeeded(identityDBModel, ok);
        if (!duplicateExist) {
            saveIdentity(identityDBModel);
        }
        // The selection event is posted right after the duplicate check in both cases, carrying
        // the model converted back to an Identity.
        EventBusProvider.getInstance().post(new IdentitySelectedEvent(identityDBModel.convertToIdentity()));
    }

    /**
     * Builds the model from the editor fields and the trimmed title, with the shared flag false
     * unless an existing row supplies one.
     */
    @NonNull
    public IdentityDBModel buildIdentityModel() {
        IdentityDBModel identityDBModel = new IdentityDBModel(
                identityEditorLayout.getUsername(),
                identityEditorLayout.getPassword(),
                getTitleText(),
                false);
        if (identityEditorLayout.getIdentity().getSshKey() != null) {
            identityDBModel.setSshKeyId(identityEditorLayout.getIdentity().getSshKey().getIdInDatabase());
        }

        // In edit mode the stored row's server id, update time and shared flag are copied, and the
        // local id is set, so the later PUT targets the same record; for example, localId 7 gives
        // a model with database id 7 and the server id read from row 7.
        if (localId > 0) {
            IdentityDBModel prevIdentityDBModel = (IdentityDBModel) ServiceLocator.getInstance().getIdentityDb()
                    .getItemByLocalId(localId);
            identityDBModel.setIdOnServer(prevIdentityDBModel.getIdOnServer());
            identityDBModel.setUpdatedAtTime(prevIdentityDBModel.getUpdatedAtTime());
            identityDBModel.setIdInDatabase(localId);
            identityDBModel.setShared(prevIdentityDBModel.isShared());
        }

        // Hiding the soft keyboard is a side effect of building the model, so it happens on every
        // call.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        identityDBModel.setVisible(true);
        return identityDBModel;
    }

    /**
     * Returns true when a matching non-deleted identity exists, after showing the repeat dialog
     * wired to the given listener; the caller must not save in that case.
     */
    private boolean showRepeatWarningIfNeeded(IdentityDBModel model, DialogInterface.OnClickListener listener) {
        boolean duplicateExist = ServiceLocator.getInstance().getIdentityDb()
                .checkOnRepeatInNotDeletedItems(model);
        if (duplicateExist) {
            RepeatDialog.showRepeatDialog(getActivity(), listener);
        }
        return duplicateExist;
    }

    /**
     * The listener captures this model, so confirming the dialog saves exactly the values read
     * when save() ran.
     */
    private DialogInterface.OnClickListener createRepeatDialogListener(IdentityDBModel identityDBModel) {
        return (dialog, which) -> onRepeatDialogConfirmed(identityDBModel, dialog, which);
    }

    private void onRepeatDialogConfirmed(IdentityDBModel identityDBModel, DialogInterface dialog, int which) {
        saveIdentity(identityDBModel);
    }

    /**
     * Edit mode updates with putItem and new identities use postItem; the editor is then popped
     * off the back stack and a full sync is started.
     */
    private void saveIdentity(IdentityDBModel identityDBModel) {
        if (localId > 0) {
            ServiceLocator.getInstance().getIdentityApi().putItem(identityDBModel);
        } else {
            ServiceLocator.getInstance().getIdentityApi().postItem(identityDBModel);
        }
        getParentFragmentManager().popBackStack();
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Returns the title with surrounding whitespace removed, or an empty string when the field has
     * no text.
     */
    @NonNull
    public String getTitleText() {
        Editable titleText = titleEditText.getText();
        return titleText != null ? titleText.toString().trim() : "";
    }

    @Override
    public int getTitleResId() {
        if (localId > 0) {
            return R.string.edit_ssh_identity;
        }
        return R.string.create_new_identity;
    }

    /**
     * Switches the fragment to edit mode; call it before the view is created, because onCreateView
     * reads identity to fill the fields.
     */
    public void setEditedIdentity(long localIdentityId, Identity dbIdentity) {
        localId = localIdentityId;
        identity = dbIdentity;
    }

    /**
     * Uses titleEditText, so it only works after onCreateView has found that view; a null title
     * becomes an empty string.
     */
    public void setTitleText(@Nullable String title) {
        String trimmedTitle = title != null ? title.trim() : "";
        identity.setTitle(trimmedTitle);
        titleEditText.setText(trimmedTitle);
    }

    /**
     * A successful PIN confirmation checks the toggle again, sets the unlocked icon for the theme
     * (id 0 blue, any other green) and removes masking so the password shows in plain text. A
     * cancelled confirmation leaves the toggle unchecked, as the click listener left it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CREATE_PIN && resultCode == Activity.RESULT_OK) {
            passLockButton.setChecked(true);
            if (AppSettings.getSettings().getThemeId() == 0) {
                passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
            } else {
                passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
            }
            passwordEditText.setTransformationMethod(null);
        }
    }

    /**
     * When screen security is on, FLAG_SECURE keeps the window out of screenshots and the recents
     * preview while the editor is open; onDestroy clears it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null && AppSettings.getSettings().isScreenSecured()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The unsynced-data item is added only while unsynced data exists; tinting runs after
     * inflation so every icon in the menu is covered.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (AppSettings.getSettings().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ThemeUtils.tintMenuIcons(menu, false);
    }

    /**
     * Views are found and the toggle wired before the identity is applied, because setTitleText
     * and setIdentity need them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.create_identity, container, false);
        titleEditText = (EditText) v.findViewById(R.id.title_edit_text);
        identityEditorLayout = (IdentityEditorLayout) v.findViewById(R.id.identity_editor_layout);
        identityEditorLayout.setFragmentManagerAndGroup(getParentFragmentManager(), null);
        identityEditorLayout.setSaveEnabledForFields(true);
        passLockButton = identityEditorLayout.findViewById(R.id.pass_lock_button);
        passLockButton.setOnClickListener(passLockClickListener);
        passwordEditText = identityEditorLayout.findViewById(R.id.password_edit_text);
        if (identity != null) {
            setTitleText(identity.getTitle());
            identityEditorLayout.setIdentity(identity);
        }
        return wrapContentView(v);
    }

    /**
     * Clears FLAG_SECURE before base teardown whether or not onCreate set it.
     */
    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Shows the unsynced-data dialog for an identity, then swaps the item to the attention
            // icon and dims it to the alpha from save_item_alpha_50.
            case R.id.unsynced_data: {
                String title = String.format(getString(R.string.unsynced_title), "identity");
                new UnsyncedDataDialog(requireActivity(), title, item).show();
                item.setIcon(R.drawable.ic_unsynced_attention);
                item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Showing the password in plain text requires confirming the PIN when a lock is set
    private final View.OnClickListener passLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning the toggle on while a lock is set unchecks it at once and opens the PIN
            // screen, and only onActivityResult checks it again. Without a lock the password is
            // unmasked right away.
            if (passLockButton.isChecked()) {
                PinLockManager pinLockManager = new PinLockManager();
                boolean isPassCodeCreated = pinLockManager.hasAnyLock(AppSettings.getSettings().getLockType());
                if (isPassCodeCreated) {
                    Intent intent = new Intent(getActivity(), PinScreenActivity.class);
                    intent.setAction("pin_screen_action_confirm_4");
                    ((ToggleButton) v).setChecked(false);
                    startActivityForResult(intent, REQUEST_CODE_CREATE_PIN);
                } else {
                    if (AppSettings.getSettings().getThemeId() == 0) {
                        passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                    } else {
                        passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                    }
                    passwordEditText.setTransformationMethod(null);
                }
            } else {
                // Turning the toggle off restores the locked icon for the theme and masks the
                // password again.
                if (AppSettings.getSettings().getThemeId() == 0) {
                    passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_blue);
                } else {
                    passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_green);
                }
                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
        }
    };
}
