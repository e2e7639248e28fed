/*
 * Edits the credentials of a host or group: a username and password typed inline, an SSH key
 * picked from a list, or a saved identity linked by reference, with values inherited from a parent
 * group shown as hints. Setters such as setIdentity and setMergeIdentity rebuild the visible state
 * from an Identity. Text watchers and button clicks feed edits back through
 * updateIdentityFromFields into the shared identity field and on to the IdentityChangeListener.
 * The pickers push fragments, so setFragmentManagerAndGroup must be called before an attach button
 * is tapped. The inherited mergeIdentity is only rendered as hints and group titles and is never
 * stored as the own identity.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.Styleables;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.identity.SelectIdentityFragment;
import com.server.auditor.ssh.client.identity.SelectKeyFragment;
import com.server.auditor.ssh.client.selector.SelectListFragment;
import com.server.auditor.ssh.client.keymanager.LocalIdentifiable;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpannableHelper;
import com.server.auditor.ssh.client.utils.UriUtils;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

public class IdentityEditorLayout extends LinearLayout {

    /**
     * Receives the current Identity after edits, key changes and identity switches; the value can
     * be null when every credential has been cleared.
     */
    public interface IdentityChangeListener {
        void onIdentityChanged(Identity identity);
    }

    private final Context context;

    /**
     * Read from the styled attributes and fixed after construction. They decide whether the
     * identity picker row and the key row are shown. keyLayoutVisible also makes a chosen key
     * count as a credential in hasCredentials.
     */
    private boolean identityLayoutVisible;
    private boolean keyLayoutVisible;

    //Titles
    private LinearLayout usernameTitleLayout;
    private LinearLayout passwordTitleLayout;
    private LinearLayout identityTitleLayout;
    private LinearLayout keyTitleLayout;


    private AppCompatTextView usernameTitle;
    private AppCompatTextView passwordTitle;
    private AppCompatTextView identityTitle;
    private AppCompatTextView keyTitle;

    /**
     * Used to push picker fragments into R.id.content_frame; it stays null until
     * setFragmentManagerAndGroup, so that call must come before any attach click.
     */
    private FragmentManager fragmentManager;

    private MaterialEditText usernameEditText;
    private MaterialEditText passwordEditText;

    private AppCompatTextView identityTextView;
    private AppCompatTextView keyTextView;


    private View identityLabel;
    private View identityDivider;
    private RelativeLayout identityFlipLayout;
    private ImageButton attachIdentityButton;
    private ImageButton detachIdentityButton;

    private LinearLayout passwordAndKeyLayout;

    private RelativeLayout keyFlipLayout;
    private ImageView attachKeyButton;
    private ImageView detachKeyButton;

    /**
     * The editor's own credentials: either inline (not visible, fields editable) or a linked saved
     * identity (visible, shown by name). Null means nothing has been entered.
     */
    private Identity identity;
    /**
     * Inherited credentials from a parent group; rendered only as hints and titles and never
     * copied into identity.
     */
    private Identity mergeIdentity;
    /**
     * Group name shown above empty fields whose value is inherited. It starts empty, so no title
     * appears before setMergeIdentity supplies one.
     */
    private String mergeGroupTitle = "";

    /**
     * Source of the group's SSH config for applyGroupSshKey; when null, the key detach button
     * simply clears the key.
     */
    private GroupDBModel groupModel;
    private IdentityChangeListener identityChangeListener;

    private AppCompatTextView topDisclaimer;
    private View bottomDisclaimer;

    /**
     * Bound to the username field at construction.
     */
    private FieldValidator validator;


    /**
     * Without attributes both optional rows stay hidden, because the visibility flags keep their
     * default false.
     */
    public IdentityEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attribute index 0 feeds keyLayoutVisible and index 1 feeds identityLayoutVisible, both
        // defaulting to false. They must be read before initViews, which uses them to show or hide
        // the rows.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.IdentityEditorLayout);
        keyLayoutVisible = typedArray.getBoolean(0, false);
        identityLayoutVisible = typedArray.getBoolean(1, false);
        // Returns the TypedArray to the framework pool; it must not be read after this.
        typedArray.recycle();
        initViews();
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.IdentityEditorLayout, defStyleAttr, 0);
        keyLayoutVisible = typedArray.getBoolean(0, false);
        identityLayoutVisible = typedArray.getBoolean(1, false);
        typedArray.recycle();
        initViews();
    }


    private void initViews() {
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the children to this layout and returns this, so
        // the cast and every lookup act on the editor itself.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.identity_editor_item_layout, this);

        usernameTitleLayout = layout.findViewById(R.id.inherited_title_username_layout);
        passwordTitleLayout = layout.findViewById(R.id.inherited_title_password_layout);
        keyTitleLayout = layout.findViewById(R.id.inherited_title_key_layout);
        identityTitleLayout = layout.findViewById(R.id.inherited_title_identity_layout);

        identityTitle = layout.findViewById(R.id.inherited_identity_title);
        keyTitle = layout.findViewById(R.id.inherited_key_title);
        usernameTitle = layout.findViewById(R.id.inherited_username_title);
        passwordTitle = layout.findViewById(R.id.inherited_password_title);

        usernameEditText = layout.findViewById(R.id.username_edit_text);

        identityLabel = layout.findViewById(R.id.identity_label);
        identityDivider = layout.findViewById(R.id.identity_divider);
        identityTextView = layout.findViewById(R.id.identity_text_view);

        identityFlipLayout = layout.findViewById(R.id.flip_animation_identity_layout);
        attachIdentityButton = layout.findViewById(R.id.attach_identity_button);
        detachIdentityButton = layout.findViewById(R.id.detach_identity_button);
        passwordAndKeyLayout = layout.findViewById(R.id.password_and_key_layout);
        passwordEditText = layout.findViewById(R.id.password_edit_text);

        // Every keystroke in either field reaches identityWatcher, which pushes a freshly synced
        // getIdentity() to the listener.
        usernameEditText.addTextChangedListener(identityWatcher);
        passwordEditText.addTextChangedListener(identityWatcher);

        ConstraintLayout keyBackgroundLayout = layout.findViewById(R.id.key_layout);
        keyTextView = layout.findViewById(R.id.key_text_view);
        keyFlipLayout = layout.findViewById(R.id.flip_animation_key_layout);
        attachKeyButton = layout.findViewById(R.id.attach_key_button);
        detachKeyButton = layout.findViewById(R.id.detach_key_button);

        // Sections turned off by attributes are set GONE so they take no space.
        identityFlipLayout.setVisibility(identityLayoutVisible ? View.VISIBLE : View.GONE);
        keyBackgroundLayout.setVisibility(keyLayoutVisible ? View.VISIBLE : View.GONE);

        ButtonClickListener buttonClickListener = new ButtonClickListener();

        attachIdentityButton.setOnClickListener(buttonClickListener);
        detachIdentityButton.setOnClickListener(buttonClickListener);
        // Tapping anywhere on the key row opens the picker only when no key is set; see
        // ButtonClickListener.
        keyBackgroundLayout.setOnClickListener(buttonClickListener);
        attachKeyButton.setOnClickListener(buttonClickListener);
        detachKeyButton.setOnClickListener(buttonClickListener);

        validator = new FieldValidator(usernameEditText);

        topDisclaimer = layout.findViewById(R.id.identity_top_disclaimer);
        bottomDisclaimer = layout.findViewById(R.id.identity_bottom_disclaimer);

        // The phrase matching the learn-more highlight string becomes clickable and bold inside
        // the disclaimer text.
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(getContext().getString(R.string.group_sharing_identity_not_shares_disclaimer_text));
        SpannableHelper.applySpan(SpannableHelper.setClickableHighlight(spannableStringBuilder,
                getContext().getString(R.string.group_sharing_identity_not_shares_learn_more_highlight),
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://docs.example/teams/data-sharing"));

                        PackageManager manager = getContext().getPackageManager();
                        // startActivity would throw when no activity can handle the intent, so the
                        // address is shown in a dialog instead.
                        if (intent.resolveActivity(manager) != null) {
                            getContext().startActivity(intent);
                        } else {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.message_could_not_open_browser)
                                    .setMessage("https://docs.example/teams/data-sharing")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }
                }), getContext().getString(R.string.group_sharing_identity_not_shares_learn_more_highlight),
                new StyleSpan(Typeface.BOLD));
        topDisclaimer.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes taps to the ClickableSpan; the transparent highlight hides the
        // tint the span would otherwise draw while pressed.
        topDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        topDisclaimer.setHighlightColor(Color.TRANSPARENT);
    }

    private boolean hasIdentity() {
        return identity != null;
    }

    /**
     * A key counts only when the key row is shown. With the row hidden, an identity holding only a
     * key is treated as empty and is dropped by updateIdentityFromFields.
     */
    private boolean hasCredentials() {
        if (keyLayoutVisible) {
            return !TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword()) || getSshKey() != null;
        }

        return !TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword());
    }

    private void showPasswordAndKeyLayout() {
        passwordAndKeyLayout.setVisibility(View.VISIBLE);
    }

    private void hidePasswordAndKeyLayout() {
        passwordAndKeyLayout.setVisibility(View.GONE);
    }

    private void setPassword(String password) {
        passwordEditText.setText(password);
    }

    private void setUsername(String username) {
        // Null becomes an empty field, and surrounding spaces are dropped, so "  root " is shown
        // as "root".
        String newUsername = username != null ? username.trim() : "";
        usernameEditText.setText(newUsername);
    }

    /**
     * A key can only be held by an Identity, so choosing one with no identity creates an empty
     * Identity to carry it.
     */
    private void setSshKey(SshKeyDBModel sshKey) {
        if (identity == null) {
            identity = new Identity();
        }

        identity.setSshKey(sshKey);
    }

    /**
     * Builds one bullet per character, so a 5-character inherited password shows as five bullets;
     * the hint reveals only its length.
     */
    private CharSequence maskPassword(String password) {
        StringBuilder maskedPassword = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            maskedPassword.append("\u2022");
        }
        return maskedPassword.toString();
    }

    /**
     * Shows a key in the key row in one of two modes. Inherited with a key: the own key is
     * cleared, the group key appears only as hint text with the group title above it, and neither
     * the listener nor the buttons are touched. Otherwise the hint and title are cleared, and a
     * non-inherited key (null included) is stored and reported. The text and tag then follow the
     * argument, and the attach/detach buttons are updated.
     */
    private void setGroupSshKey(SshKeyDBModel sshKeyDBModel, boolean isInherited, boolean isAnimationNeeded, final String groupTitle) {
        if (isInherited && sshKeyDBModel != null) {
            keyTextView.setTag(null);
            // Clearing the own key keeps the inherited key out of getIdentity results.
            setSshKey(null);

            keyTextView.setText("");
            keyTextView.setHint(sshKeyDBModel.toString());

            showInheritedTitle(keyTitleLayout, keyTitle, groupTitle);

        } else {
            keyTextView.setHint("");
            hideLayout(keyTitleLayout);

            if (!isInherited) {
                setSshKey(sshKeyDBModel);
                if (identityChangeListener != null) {
                    identityChangeListener.onIdentityChanged(getIdentity());
                }
            }

            if (keyTextView != null) {
                if (sshKeyDBModel == null) {
                    keyTextView.setText("");
                } else {
                    keyTextView.setText(sshKeyDBModel.toString());
                }

                // The tag mirrors the shown key from this branch; it is null while a key is only
                // inherited.
                keyTextView.setTag(sshKeyDBModel);
            }

            animateKeyButtons(isAnimationNeeded);

        }
    }

    /**
     * Replaces the screen content with a saved-identity picker and adds it to the back stack, so
     * Back returns to this editor.
     */
    private void attachIdentity() {
        SelectIdentityFragment selectIdentityFragment = new SelectIdentityFragment();

        Bundle args = new Bundle();
        selectIdentityFragment.setArguments(args);
        selectIdentityFragment.setItemListener(new SelectListFragment.ItemListener<Object>() {
            @Override
            public void onItemSelected(Object t) {
                // -1 stands for an item of neither known type; if no row matches the id, nothing
                // is applied.
                long localId = -1L;
                if (t instanceof LocalIdentifiable) {
                    localId = ((LocalIdentifiable) t).getLocalId();
                } else if (t instanceof Identity) {
                    localId = ((Identity) t).getId();
                }

                IdentityDBModel dbModel = ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(localId);
                if (dbModel != null) {
                    SshKeyDBModel sshKeyDBModel = null;
                    // Keys are optional on saved identities; the key row is looked up only when a
                    // key id is stored.
                    if (dbModel.getSshKeyId() != null) {
                        sshKeyDBModel = ServiceLocator.getInstance().getSshKeyDb().getItemByLocalId(dbModel.getSshKeyId());
                    }
                    Identity identity = new Identity(dbModel.getTitle(), dbModel.getUsername(), dbModel.getPassword(), sshKeyDBModel, dbModel.getIdInDatabase(), true);
                    // Passed as a non-merge with animation, so it becomes the own identity, the
                    // listener is told, and the identity buttons update.
                    setIdentity(identity, false, true);
                }

                // The picker is popped whether or not the lookup found a row.
                fragmentManager.popBackStack();
            }
        });

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, selectIdentityFragment)
                .addToBackStack(null)
                .commit();
    }

    private void attachKey() {
        SelectKeyFragment selectKeyFragment = new SelectKeyFragment();

        Bundle args = new Bundle();
        selectKeyFragment.setArguments(args);
        selectKeyFragment.setItemListener(new SelectListFragment.ItemListener<Object>() {
            @Override
            public void onItemSelected(Object t) {
                long localId = -1L;
                if (t instanceof LocalIdentifiable) {
                    localId = ((LocalIdentifiable) t).getLocalId();
                } else if (t instanceof Identity) {
                    localId = ((Identity) t).getId();
                }

                SshKeyDBModel dbModel = ServiceLocator.getInstance().getSshKeyDb().getItemByLocalId(localId);
                if (dbModel != null) {
                    // Passed as a non-inherited key, so it is stored on identity (creating one if
                    // needed) and reported, and the key buttons animate.
                    setGroupSshKey(dbModel, false, true, "");
                }

                fragmentManager.popBackStack();
            }
        });

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, selectKeyFragment)
                .addToBackStack(null)
                .commit();
    }

    private void showInheritedTitle(LinearLayout titleLayout, AppCompatTextView titleText, final String title) {
        titleText.setText(title);
        titleLayout.setVisibility(VISIBLE);
    }

    private void hideLayout(LinearLayout layout) {
        layout.setVisibility(GONE);
    }


    /**
     * Android saves view state only for views with saving enabled, so turning it off means
     * recreation does not restore the typed text; values must then come from the setters.
     */
    public void setSaveEnabledForFields(boolean isSafeEnabled) {
        usernameEditText.setSaveEnabled(isSafeEnabled);
        passwordEditText.setSaveEnabled(isSafeEnabled);
    }

    /**
     * Android keys saved view state by id, so giving each editor instance its own field ids keeps
     * several instances on one screen from restoring each other's text.
     */
    public void setSaveStateIds(boolean isSafeEnabled,
                                int usernameEditTextId,
                                int passwordEditTextId) {
        setSaveEnabledForFields(isSafeEnabled);

        usernameEditText.setId(usernameEditTextId);
        passwordEditText.setId(passwordEditTextId);
    }

    public void setFragmentManagerAndGroup(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.groupModel = group;
    }

    public void hideDisclaimers() {
        topDisclaimer.setVisibility(GONE);
        bottomDisclaimer.setVisibility(GONE);
    }

    public void showDisclaimers() {
        topDisclaimer.setVisibility(VISIBLE);
        bottomDisclaimer.setVisibility(VISIBLE);
    }

    /**
     * Stops at the first failing check. An empty username reports the required-field message and
     * skips the format check; a non-empty one must pass UriUtils.isValidUserInfo.
     */
    public boolean isUsernameValid() {
        return validator.validate(R.string.required_field,
                charSequence -> !TextUtils.isEmpty(charSequence)) &&
                validator.validate(R.string.error_incorrect_format,
                charSequence -> UriUtils.isValidUserInfo(charSequence));
    }

    /**
     * Allows an empty username; only the format check applies.
     */
    public boolean isUsernameFormatValid() {
        return validator.validate(R.string.error_incorrect_format,
                charSequence -> UriUtils.isValidUserInfo(charSequence));
    }

    /**
     * Uses isValid with no message id, unlike the two methods above.
     */
    public boolean isPasswordValid() {
        return validator.isValid(charSequence -> !TextUtils.isEmpty(charSequence)) &&
                validator.isValid(charSequence -> UriUtils.isValidUserInfo(charSequence));
    }

    /**
     * Syncs the fields into identity first, which also changes the stored field. The result can be
     * a new Identity, the same object updated, or null when everything was cleared.
     */
    public Identity getIdentity() {
        updateIdentityFromFields();
        return identity;
    }

    /**
     * Returned untouched, unlike getUsername, which trims, so leading or trailing spaces stay part
     * of the password.
     */
    public String getPassword() {
        Editable editable = passwordEditText.getText();
        return editable != null ? editable.toString() : "";
    }

    public String getUsername() {
        Editable editable = usernameEditText.getText();
        return editable != null ? editable.toString().trim() : "";
    }

    public MaterialEditText getUsernameEditText(){
        return usernameEditText;
    }

    /**
     * Rebuilds the whole editor from identity. With isMergeIdentity, the identity is shown only as
     * hints or as a hinted name with the group title, and the own identity is left as it was.
     * Otherwise it becomes the own identity and the listener is called. anim chooses a flip
     * animation over instant button visibility.
     */
    public void setIdentity(Identity identity,
                            boolean isMergeIdentity,
                            boolean anim) {

        // Fields are editable for no identity or an inline one; a linked (visible) identity is
        // read-only and shown by name instead.
        boolean editableFields = identity == null || !identity.isVisible();

        // Clearing the text passes through identityWatcher, so the listener may be called here
        // before the new identity is stored.
        setUsername("");
        setPassword("");

        passwordEditText.setEnabled(editableFields);
        usernameEditText.setEnabled(editableFields);

        // No identity: plain editable fields with default hints and no inherited titles.
        if (identity == null) {
            showPasswordAndKeyLayout();
            usernameEditText.setHint(R.string.user_edit_hint);
            passwordEditText.setHint(R.string.password_edit_hint);
            identityLabel.setVisibility(GONE);
            identityDivider.setVisibility(GONE);
            identityTextView.setVisibility(GONE);
            identityTextView.setText("");
            usernameEditText.setVisibility(VISIBLE);
            hideLayout(usernameTitleLayout);
            hideLayout(passwordTitleLayout);
            hideLayout(identityTitleLayout);
        } else if (!identity.isVisible()) {
            showPasswordAndKeyLayout();
            if (isMergeIdentity) {
                if (!TextUtils.isEmpty(identity.getUsername())) {
                    usernameEditText.setHint(identity.getUsername());
                    usernameEditText.addTextChangedListener(usernameWatcher);
                    // Running the watcher once by hand shows or hides the title for the current
                    // text without waiting for an edit.
                    usernameWatcher.onTextChanged(usernameEditText.getText(), 0, 0, 0);
                    usernameEditText.setFloatingLabelAlwaysShown(true);
                }

                if (!TextUtils.isEmpty(identity.getPassword())) {
                    passwordEditText.setHint(maskPassword(identity.getPassword()));
                    passwordEditText.addTextChangedListener(passwordWatcher);
                    passwordWatcher.onTextChanged(passwordEditText.getText(), 0, 0, 0);
                    passwordEditText.setFloatingLabelAlwaysShown(true);
                }
            } else {
                setUsername(identity.getUsername());
                setPassword(identity.getPassword());
            }

            // A merged key is shown as inherited; an own key is stored and reported through
            // setGroupSshKey.
            if (keyLayoutVisible) {
                setGroupSshKey(identity.getSshKey(), isMergeIdentity, false, identity.getGroupTitle());
            }

        } else {
            // Linked identity: username, password and key are hidden, and the identity's title
            // stands in for them, or its username when the title is empty.
            hidePasswordAndKeyLayout();
            identityLabel.setVisibility(VISIBLE);
            identityDivider.setVisibility(VISIBLE);
            identityTextView.setVisibility(VISIBLE);
            usernameEditText.setVisibility(GONE);

            CharSequence represent = getIdentityDisplayName(identity);
            if (isMergeIdentity) {
                identityTextView.setHint(represent);
                showInheritedTitle(identityTitleLayout, identityTitle, identity.getGroupTitle());
            } else {
                identityTextView.setText(represent);
            }
        }

        // Only non-merge calls replace the own identity. A null merge clears the inherited key
        // hint, so no stale group key remains.
        if (!isMergeIdentity) {
            this.identity = identity;
            if (identityChangeListener != null) {
                identityChangeListener.onIdentityChanged(getIdentity());
            }
        } else {
            if (keyLayoutVisible && identity == null) {
                setGroupSshKey(null, true, false, "");
            }
        }

        animateIdentityButtons(identity, anim);
    }

    /**
     * Loads an own identity without running identityWatcher for each field. The key is set as
     * non-inherited, which reports once through the listener. identity must not be null, and
     * visibility, hints and enabled state are left untouched.
     */
    public void setIdentity(Identity identity) {
        usernameEditText.removeTextChangedListener(identityWatcher);
        passwordEditText.removeTextChangedListener(identityWatcher);

        this.identity = identity;
        setUsername(identity.getUsername());
        setPassword(identity.getPassword());
        setGroupSshKey(identity.getSshKey(), false, false, "");

        // Re-attached after the programmatic writes so later user edits are reported again.
        usernameEditText.addTextChangedListener(identityWatcher);
        passwordEditText.addTextChangedListener(identityWatcher);
    }

    public void setIdentityChangedListener(IdentityChangeListener identityChangeListener) {
        this.identityChangeListener = identityChangeListener;
    }


    /**
     * Applies inherited credentials according to what the editor already holds. With nothing of
     * its own and both fields empty, the merge identity is rendered as hints. With an own inline
     * identity, only the merge's username, password and key are overlaid as hints, the key only
     * when no own key exists. A linked own identity is left as it is.
     */
    public void setMergeIdentity(Identity mergeIdentity) {
        this.mergeIdentity = mergeIdentity;
        if (mergeIdentity != null) {
            // A null merge keeps the previously stored group title.
            mergeGroupTitle = mergeIdentity.getGroupTitle();
        }

        if (identity == null) {
            // If either field already holds text, the merge is not rendered.
            if (usernameEditText == null || TextUtils.isEmpty(usernameEditText.getText())) {
                if (passwordEditText == null || TextUtils.isEmpty(passwordEditText.getText())) {
                    setIdentity(mergeIdentity, true, false);
                }
            }

        } else if (!identity.isVisible()) {
            if (mergeIdentity != null && !mergeIdentity.isVisible()) {

                if (usernameEditText != null && !TextUtils.isEmpty(mergeIdentity.getUsername())) {
                    usernameEditText.setHint(mergeIdentity.getUsername());
                    usernameEditText.addTextChangedListener(usernameWatcher);
                    usernameWatcher.onTextChanged(usernameEditText.getText(), 0, 0, 0);
                    usernameEditText.setFloatingLabelAlwaysShown(true);
                }

                if (passwordEditText != null && !TextUtils.isEmpty(mergeIdentity.getPassword())) {
                    passwordEditText.setHint(maskPassword(mergeIdentity.getPassword()));
                    passwordEditText.addTextChangedListener(passwordWatcher);
                    passwordWatcher.onTextChanged(passwordEditText.getText(), 0, 0, 0);
                    passwordEditText.setFloatingLabelAlwaysShown(true);
                }

                // An inherited key is shown only when the own identity has no key, so a chosen key
                // is never replaced by a hint.
                if(keyLayoutVisible && getSshKey() == null && mergeIdentity.getSshKey() != null){
                    setGroupSshKey(mergeIdentity.getSshKey(), true, false, mergeIdentity.getGroupTitle());
                }
            } else if (mergeIdentity == null) {
                if (usernameEditText != null) {
                    usernameEditText.setHint(R.string.user_edit_hint);
                    usernameEditText.removeTextChangedListener(usernameWatcher);
                    hideLayout(usernameTitleLayout);
                }

                if (passwordEditText != null) {
                    passwordEditText.setHint(R.string.password_edit_hint);
                    passwordEditText.removeTextChangedListener(passwordWatcher);
                    hideLayout(passwordTitleLayout);
                }

                if (keyTextView != null) {
                    keyTextView.setHint("");
                    hideLayout(keyTitleLayout);
                }

            }
        }
    }

    /**
     * Falls back to the username when the title is null or empty.
     */
    private CharSequence getIdentityDisplayName(Identity identity) {
        String displayName = identity.getTitle();
        if (TextUtils.isEmpty(displayName)) {
            displayName = identity.getUsername();
        }

        return displayName;
    }

    /**
     * Drops the group, so the key detach button clears the key instead of applying a group key. It
     * also stops the fields from toggling inherited titles as their text changes.
     */
    public void detachFromGroup() {
        groupModel = null;
        usernameEditText.removeTextChangedListener(usernameWatcher);
        passwordEditText.removeTextChangedListener(passwordWatcher);
    }

    /**
     * Keeps identity in step with the fields, and never overwrites a linked (visible) identity
     * from them. An inline identity takes the current username, password and key, and becomes null
     * once all are empty. With no identity, the first typed username or password creates a new
     * Identity from the fields.
     */
    public void updateIdentityFromFields() {
        if (hasIdentity()) {
            if (!identity.isVisible()) {
                identity.setUsername(getUsername());
                identity.setPassword(getPassword());
                identity.setSshKey(getSshKey());

                // Example: an inline identity with username "admin" and no key, whose field is
                // then erased, fails hasCredentials and becomes null, so the listener then
                // receives null.
                if (!hasCredentials()) {
                    identity = null;
                }
            }
        } else {
            if (hasCredentials()) {
                identity = new Identity(getUsername(), getPassword(), getSshKey(), false);
            }
        }
    }

    /**
     * Reads the key from the own identity only; an inherited key shown as a hint is not returned.
     */
    private SshKeyDBModel getSshKey() {
        Identity authentication = identity;
        if (authentication != null) {
            return authentication.getSshKey();
        }

        return null;
    }

    /**
     * With anim, a flip between attach and detach runs for null (views swapped first) or for a
     * linked identity, while an inline identity skips the animation and leaves the buttons as they
     * are. Without anim, detach is shown only for a linked identity.
     */
    private void animateIdentityButtons(Identity identity, boolean anim) {
        if (anim) {
            FlipAnimation animation = new FlipAnimation(attachIdentityButton, detachIdentityButton);
            if (identity == null) {
                animation.swapViews();
            } else if (!identity.isVisible()) {
                return;
            }

            identityFlipLayout.startAnimation(animation);
        } else {
            if (identity == null || !identity.isVisible()) {
                attachIdentityButton.setVisibility(View.VISIBLE);
                detachIdentityButton.setVisibility(View.GONE);
            } else {
                attachIdentityButton.setVisibility(View.GONE);
                detachIdentityButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same pattern for the key row, driven by whether the own identity holds a key: attach is
     * shown when it does not.
     */
    private void animateKeyButtons(boolean anim) {
        if (anim) {
            FlipAnimation animation = new FlipAnimation(attachKeyButton, detachKeyButton);

            if (getSshKey() == null) {
                animation.swapViews();
            }
            keyFlipLayout.startAnimation(animation);
        } else {
            attachKeyButton.setVisibility(getSshKey() == null ? View.VISIBLE : View.GONE);
            detachKeyButton.setVisibility(getSshKey() == null ? View.GONE : View.VISIBLE);
        }
    }

    private class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on view id. Attach buttons open pickers, the key row opens the key picker
            // only when no key is set, and detach buttons clear values or fall back to inherited
            // ones.
            switch (v.getId()) {
                case R.id.attach_key_button:
                    attachKey();
                    break;
                case R.id.attach_identity_button:
                    attachIdentity();
                    break;
                case R.id.key_layout:
                    if (getSshKey() == null) {
                        attachKey();
                    }
                    break;
                case R.id.detach_key_button:
                    // Detaching a key re-applies the group's key as inherited when one exists,
                    // rather than just clearing it.
                    applyGroupSshKey();
                    break;
                case R.id.detach_identity_button:
                    // && binds tighter than ||, so this holds when exactly one of identity and
                    // mergeIdentity is set, and clearing then shows plain fields. When both are
                    // set, the own identity is cleared without animation and the merge is rendered
                    // again as hints. With neither set, nothing happens.
                    if (identity == null && mergeIdentity != null || identity != null && mergeIdentity == null) {
                        setIdentity(null, false, true);
                    } else if (identity != null && mergeIdentity != null) {
                        setIdentity(null, false, false);
                        setIdentity(mergeIdentity, true, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves the SSH properties configured for the group by its database id. Example: a group
     * whose config holds key K gets K shown as an inherited hint titled with the group name. A
     * config without a key, or no group or config, clears the own key. When the properties resolve
     * to null, nothing changes.
     */
    private void applyGroupSshKey() {
        if (groupModel != null && groupModel.getSshConfigId() != null) {
            SshProperties sshProperties = GroupSshConfigs.resolveGroupSshProperties(groupModel.getIdInDatabase());

            if (sshProperties != null) {
                SshKeyDBModel sshKeyDBModel = sshProperties.getSshKey();
                if (sshKeyDBModel != null) {
                    setGroupSshKey(sshKeyDBModel, true, true, groupModel.getTitle());
                    // setGroupSshKey does not flip the buttons for inherited keys, so the flip is
                    // run here.
                    animateKeyButtons(true);
                } else {
                    setGroupSshKey(null, false, true, "");
                }
            }
        } else {
            setGroupSshKey(null, false, true, "");
        }
    }

    /**
     * Shows the inherited group title above the username field while it is empty and a group title
     * is known, and hides it once text is typed.
     */
    private final TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Null text is ignored and the title state is left unchanged.
            if (s == null) {
                return;
            } else if (s.length() == 0) {
                if (usernameEditText != null && !TextUtils.isEmpty(mergeGroupTitle)) {
                    showInheritedTitle(usernameTitleLayout, usernameTitle, mergeGroupTitle);
                }
            } else {
                if (usernameEditText != null) {
                    hideLayout(usernameTitleLayout);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same as usernameWatcher, for the password field and its title row.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            } else if (s.length() == 0) {
                if (passwordEditText != null && !TextUtils.isEmpty(mergeGroupTitle)) {
                    showInheritedTitle(passwordTitleLayout, passwordTitle, mergeGroupTitle);
                }
            } else {
                if (passwordEditText != null) {
                    hideLayout(passwordTitleLayout);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Attached to both fields from construction. After each edit the listener gets the synced
     * identity, which can be null once every counted credential is empty.
     */
    private final TextWatcher identityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (identityChangeListener != null) {
                identityChangeListener.onIdentityChanged(getIdentity());
            }
        }
    };
}
