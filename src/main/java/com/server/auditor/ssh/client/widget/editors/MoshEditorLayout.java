/*
 * Edits whether an SSH host uses mosh and which mosh server command it runs, backed by an
 * SshProperties object. setConfig loads the values into a checkbox and a command field.
 * setMergeConfig overlays settings inherited from a parent group, and applyToConfig writes the
 * edited values back. The checkbox listener, the command text watcher and applyToConfig share the
 * flags commandModified and ignoreCheckChange to decide whether anything needs writing. setConfig
 * must come before resetFields, setMergeConfig and applyToConfig, since each of them can
 * dereference sshProperties.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;

public class MoshEditorLayout extends LinearLayout {
    private CheckBox useMoshCheckBox;
    private MaterialEditText commandEditText;
    private SshProperties sshProperties;
    private LinearLayout inheritedTitleLayout;
    private AppCompatTextView titleView;
    private AppCompatTextView inheritedTitleView;
    private Context context;
    private SshProperties mergeProperties;
    private TextView learnMoreLink;
    private TextInputLayout animatedLayout;
    /**
     * Watchers that setMergeConfig adds to the command field, recorded here so detachWatchers can
     * remove them again.
     */
    private ArrayList<TextWatcher> attachedWatchers = new ArrayList<>();
    private String inheritedTitle = "";
    /**
     * True once the user toggled the checkbox or typed a command that differs from initialCommand.
     * Together with ignoreCheckChange it decides whether applyToConfig writes anything.
     */
    private boolean commandModified = true;
    /**
     * While false, the next checkbox change is treated as programmatic: onUseMoshChanged consumes
     * it by setting this back to true instead of marking the field modified.
     */
    private boolean ignoreCheckChange = true;
    /**
     * Trimmed command text taken at inflation and again after setConfig loads a command; it is the
     * baseline for detecting user edits.
     */
    private String initialCommand;
    /**
     * Only text changes made while the field has focus count as user edits, so programmatic
     * setText calls don't mark the command modified.
     */
    private boolean commandFocused = false;
    /**
     * Keeps the "inherited" banner in step with the field. An empty field shows the banner with
     * the group title, since the group's command is then only in the hint. Any typed text hides it
     * because the host now has its own command.
     */
    private final TextWatcher inheritedTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                if (s.length() == 0) {
                    if (commandEditText != null && inheritedTitleView != null) {
                        showInheritedTitle(inheritedTitle);
                    }
                } else {
                    if (commandEditText != null) {
                        hideInheritedTitle();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public MoshEditorLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MoshEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MoshEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Removes every watcher added by setMergeConfig and hides the banner, so resetFields starts
     * without inherited state.
     */
    private void detachWatchers() {
        if (attachedWatchers != null) {
            for (TextWatcher textWatcher : attachedWatchers) {
                commandEditText.removeTextChangedListener(textWatcher);
            }
            attachedWatchers.clear();
        }
        hideInheritedTitle();
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void showInheritedTitle(String title) {
        inheritedTitleView.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private void hideCommandEditor() {
        animatedLayout.setVisibility(GONE);
        commandEditText.setVisibility(GONE);
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void showCommandEditor() {
        animatedLayout.setVisibility(VISIBLE);
        commandEditText.setVisibility(VISIBLE);
        // The banner returns only when group properties are merged and the host has no command of
        // its own; a non-empty field means the host overrides the group.
        if (mergeProperties != null && commandEditText.length() == 0) {
            inheritedTitleLayout.setVisibility(VISIBLE);
        }
    }

    private void bindListeners() {
        useMoshCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onUseMoshChanged(buttonView, isChecked));
        learnMoreLink.setOnClickListener(v -> openMoshWebsite(v));
    }

    private void initViews(Context context) {
        this.context = context;

        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.mosh_editor_item_layout, this);
        inheritedTitleLayout = rootView.findViewById(R.id.inherited_title_mosh_layout);
        inheritedTitleView = rootView.findViewById(R.id.inherited_mosh_title);
        learnMoreLink = rootView.findViewById(R.id.mosh_learn_more_link);

        useMoshCheckBox = rootView.findViewById(R.id.checkbox_use_mosh);
        useMoshCheckBox.setSaveEnabled(true);
        titleView = rootView.findViewById(R.id.mosh_title);
        commandEditText = rootView.findViewById(R.id.mosh_command_edit_text);
        commandEditText.setSaveEnabled(true);
        animatedLayout = rootView.findViewById(R.id.mosh_editor_animated_layout);

        // Taken right after inflation, before any config is loaded; setConfig replaces it once a
        // stored command exists.
        initialCommand = getCommandText();
        commandEditText.setOnFocusChangeListener((v, has) -> onCommandFocusChanged(v, has));

        commandEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence option, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence option, int start, int before, int count) {
                // Compares the raw text with the trimmed baseline. Example: baseline
                // "mosh-server", the user types "mosh-server new" while focused, giving true;
                // deleting back to "mosh-server" gives false again.
                if (commandFocused) {
                    commandModified = !option.toString().equals(initialCommand);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bindListeners();
    }

    private void onUseMoshChanged(CompoundButton buttonView, boolean isChecked) {
        // The first change after setConfig, resetFields or setMergeConfig cleared the flag is
        // consumed here without marking anything modified; any later change counts as a user edit.
        if (!ignoreCheckChange) {
            ignoreCheckChange = true;
        } else {
            commandModified = true;
        }
        // The command can only be edited while mosh is checked, and the editor is shown or hidden
        // to match.
        commandEditText.setEnabled(isChecked);
        if (isChecked) {
            showCommandEditor();
        } else {
            hideCommandEditor();
        }
    }

    private void openMoshWebsite(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String url = v.getContext().getString(R.string.mosh_website_link);

        browserIntent.setData(Uri.parse(url));

        // resolveActivity returns null when no installed app handles the URL. In that case the
        // dialog shows the URL instead of calling startActivity, which would throw
        // ActivityNotFoundException.
        boolean isIntentSafe = browserIntent.resolveActivity(context.getPackageManager()) != null;

        if (isIntentSafe) {
            context.startActivity(browserIntent);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void onCommandFocusChanged(View v, boolean hasFocus) {
        this.commandFocused = hasFocus;
    }

    private String getCommandText() {
        Editable text = commandEditText.getText();
        // Trimmed, so surrounding whitespace is never stored; a null Editable yields an empty
        // string.
        return text != null ? text.toString().trim() : "";
    }

    /**
     * Restores the view to the host's own values from sshProperties and drops any group overlay.
     * It resets the flags the same way setConfig does.
     */
    public void resetFields() {
        commandModified = true;
        ignoreCheckChange = false;

        // setChecked notifies onUseMoshChanged only if the state actually changes, so the one-shot
        // ignoreCheckChange may or may not be consumed here.
        useMoshCheckBox.setChecked(this.sshProperties.isUseMosh());

        detachWatchers();
        commandEditText.setHint(R.string.hint_mosh_command);
        // The field is first filled with the hint string; it is replaced by the stored command
        // only when mosh is on.
        commandEditText.setText(R.string.hint_mosh_command);
        useMoshCheckBox.setEnabled(isEnabled());

        // Cleared so that showCommandEditor no longer shows the inherited banner.
        mergeProperties = null;
        if (this.sshProperties.isUseMosh()) {
            showCommandEditor();
            commandEditText.setText(this.sshProperties.getMoshServerCommand());
        } else {
            hideCommandEditor();
        }
    }

    public void applyToConfig() {
        // Nothing is written while both flags are false. That is the case after setMergeConfig
        // when the checkbox state did not change and the user made no edit, so inherited values
        // are not copied into the host.
        if (commandModified || ignoreCheckChange) {
            this.sshProperties.setUseMosh(useMoshCheckBox.isChecked());
            // An unchecked box stores a null command rather than the text left in the hidden
            // field.
            this.sshProperties.setMoshServerCommand(this.useMoshCheckBox.isChecked() ? getCommandText() : null);
        }
    }

    public void setConfig(SshProperties sshProperties) {
        commandModified = true;
        ignoreCheckChange = false;
        this.sshProperties = sshProperties;

        useMoshCheckBox.setChecked(sshProperties.isUseMosh());
        useMoshCheckBox.setEnabled(isEnabled());

        if (this.sshProperties.isUseMosh()) {
            showCommandEditor();
            commandEditText.setText(this.sshProperties.getMoshServerCommand());
            // Re-baselines after the programmatic setText, so only later focused edits mark the
            // command modified.
            initialCommand = getCommandText();
        } else {
            hideCommandEditor();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        useMoshCheckBox.setEnabled(enabled);
        commandEditText.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    /**
     * A null merge config only records the null and the title. When the group uses mosh, the
     * checkbox is forced on and disabled, and the group's command becomes the field hint.
     * Otherwise the host's own state stays editable.
     */
    public void setMergeConfig(SshProperties mergeProperties, String inheritedTitle) {
        this.mergeProperties = mergeProperties;
        this.inheritedTitle = inheritedTitle;

        if (mergeProperties != null) {
            // Starts unmodified, so applyToConfig writes nothing unless a checkbox change or a
            // user edit follows.
            commandModified = false;
            ignoreCheckChange = false;
            useMoshCheckBox.setEnabled(isEnabled());
            if (mergeProperties.isUseMosh()) {
                useMoshCheckBox.setChecked(mergeProperties.isUseMosh());
                useMoshCheckBox.setEnabled(false);

                if (mergeProperties.isUseMosh()) {
                    showCommandEditor();

                    String mergedCommand = mergeProperties.getMoshServerCommand();
                    // A host that does not use mosh itself gets an empty field, so the group's
                    // command shows through as the hint.
                    if (!sshProperties.isUseMosh()) {
                        commandEditText.setText("");
                    }

                    commandEditText.setHint(mergedCommand);
                    // Recorded in attachedWatchers so detachWatchers can remove it on reset.
                    commandEditText.addTextChangedListener(inheritedTextWatcher);
                    attachedWatchers.add(inheritedTextWatcher);

                    // Runs the watcher once by hand so the banner matches the text already in the
                    // field, without waiting for the next edit.
                    inheritedTextWatcher.onTextChanged(commandEditText.getText(), 0, 0, 0);

                } else {
                    hideCommandEditor();
                }
            }
        }
    }
}
