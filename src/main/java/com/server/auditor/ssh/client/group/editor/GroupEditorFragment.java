/*
 * Edits one group through a single GroupEditorState. onCreate fills the state from the arguments,
 * onCreateView builds the SSH, Telnet, tags, backspace and parent-group sections around that same
 * state, and onViewCreated pushes it into the views. Subclasses change the form through bindViews,
 * onStateLoaded and onTagsLoaded. saveForm builds a fresh GroupDBModel and starts an asynchronous
 * duplicate-name check; the flow continues in handleSaveResult, which stores the group through
 * saveGroupAsync. When chained hosts must be moved first, onSharingDone parks the save in
 * pendingGroupSave, and onActivityResult replays it.
 */
package com.server.auditor.ssh.client.group.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hostedit.SshPropertiesEditor;
import com.server.auditor.ssh.client.hostedit.TelnetEditorFragment;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.CreateTeamTrialLandingArgs;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.groupasync.GroupManagerAsyncWrapperKt;
import com.server.auditor.ssh.client.utils.groupasync.GroupSyncManager;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.utils.groupconfig.PropertiesLoader;
import com.server.auditor.ssh.client.widget.editors.BackspaceTypeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

/**
 * The group editor, and the base of the host editor ({@link HostFormFragment}): the form holds
 * the name, the parent group, the tags, the sharing section and the SSH and Telnet settings that
 * the group's hosts inherit. Arguments: "group_id" the parent group of a new item,
 * "edit_group_model_id" the group to edit. A group is saved through {@link GroupSyncManager};
 * a name already used in the same parent group is refused.
 */
public class GroupEditorFragment extends BaseEditorFragment implements TitleProvider {

    /**
     * The same instance goes to the tags, backspace and parent-group layouts, so what they edit is
     * what the form shows and saves; onCreate fills it before any view exists.
     */
    protected GroupEditorState state = new GroupEditorState();

    protected View sharingSection;
    protected View saveButton;
    protected SshPropertiesEditor sshEditor;
    protected TelnetEditorFragment telnetEditor;
    protected TagsEditorLayout tagsLayout;
    protected BackspaceTypeEditorLayout backspaceLayout;
    protected ParentGroupEditorLayout groupLayout;

    private EditText titleEditText;
    private CheckBox sharedCheckBox;
    private GroupDBModel editedGroup;
    /**
     * Set by onSharingDone and consumed once by onActivityResult for request 778; it holds the
     * save to repeat after the chained hosts are moved.
     */
    private Runnable pendingGroupSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the editor starts as a new top-level group, with the state's id still
        // -1.
        if (args == null) {
            return;
        }
        // When both keys are given, an edited group that has its own parent replaces this value in
        // loadGroupState; one without a parent keeps it.
        if (args.containsKey("group_id")) {
            state.parentGroup = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(args.getLong("group_id"));
        }
        if (args.containsKey("edit_group_model_id")) {
            editedGroup = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(args.getLong("edit_group_model_id"));
            // An id that resolves to nothing leaves editedGroup null, so the form behaves as a new
            // group: not read-only, and saved without an id.
            if (editedGroup != null) {
                loadGroupState(editedGroup);
            }
        }
    }

    private void loadGroupState(GroupDBModel group) {
        state.id = group.getIdInDatabase();
        state.title = group.getTitle();
        state.sharedFlag = group.isShared();
        // Each part is loaded only when the group refers to it. A missing SSH config becomes empty
        // SshProperties in onStateLoaded; a missing Telnet config stays null, which keeps that
        // section collapsed.
        if (group.getParentGroupId() != null) {
            state.parentGroup = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(group.getParentGroupId());
        }
        if (group.getSshConfigId() != null) {
            // Both loaders are keyed by the group's database id, not by the config ids checked
            // here.
            state.sshProperties = GroupSshConfigs.resolveGroupSshProperties(group.getIdInDatabase());
        }
        if (group.getTelnetConfigId() != null) {
            state.telnetProperties = PropertiesLoader.load(group.getIdInDatabase());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.host_group_editor_fragment, container, false);

        sharingSection = view.findViewById(R.id.editor_sharing_section);
        saveButton = view.findViewById(R.id.editor_share_button);
        sharedCheckBox = view.findViewById(R.id.editor_shared_check_box);
        // The box writes straight into the state, while saveForm reads the box itself through
        // isSharedChecked.
        sharedCheckBox.setChecked(state.sharedFlag);
        sharedCheckBox.setOnCheckedChangeListener((button, checked) -> state.sharedFlag = checked);

        // Both editors get the parent group known at this point; the parent-group layout is given
        // both editors below through attachDependencies.
        sshEditor = new SshPropertiesEditor(getContext(), getParentFragmentManager(), state.parentGroup, view);
        telnetEditor = new TelnetEditorFragment(getContext(), getParentFragmentManager(), state.parentGroup, view);

        tagsLayout = view.findViewById(R.id.tags_editor_layout);
        tagsLayout.setHostEditModel(state);
        tagsLayout.setFragmentManager(getParentFragmentManager());

        backspaceLayout = view.findViewById(R.id.backspace_type_editor_layout);
        backspaceLayout.setHostEditModel(state);

        groupLayout = view.findViewById(R.id.parent_group_editor_layout);
        groupLayout.setHostEditModel(state);
        groupLayout.attachDependencies(getParentFragmentManager(), sshEditor, telnetEditor);
        if (editedGroup != null) {
            groupLayout.setCurrentGroupId(editedGroup.getIdInDatabase());
        }

        // bindViews runs after the shared sections exist, because the group version hides
        // tagsLayout and backspaceLayout. The base class wraps the inflated view before it is
        // returned.
        bindViews(view);
        return wrapContentView(view);
    }

    /** Binds the fields of the item itself: for a group its name; the host fields are hidden. */
    protected void bindViews(View view) {
        titleEditText = view.findViewById(R.id.title_edit_text);
        titleEditText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.hostname_editor_layout).setVisibility(View.GONE);
        view.findViewById(R.id.alias_editor_layout).setVisibility(View.GONE);
        tagsLayout.setVisibility(View.GONE);
        backspaceLayout.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleEditText is private and set only by this class's bindViews, so an override that
        // does not call it leaves it null and the name is skipped.
        if (titleEditText != null) {
            setAliasField(state.title);
        }
        onStateLoaded(state);
        onTagsLoaded(state);
    }

    /** Shows the loaded state in the SSH, Telnet and group sections. */
    protected void onStateLoaded(GroupEditorState loadedState) {
        // Read-only only for an edited group that is shared when the user lacks sharing
        // permission; a new group is never read-only.
        boolean enabled = !isReadOnly();
        sshEditor.setReadOnly(!enabled);
        telnetEditor.setReadOnly(!enabled);
        // the editor's settings stay in the state, so a pick made on another screen (a key, an identity) is kept
        if (loadedState.sshProperties == null) {
            loadedState.sshProperties = new SshProperties();
        }
        sshEditor.setProperties(loadedState.sshProperties);
        sshEditor.applyToEditors();
        // SSH always starts expanded, so saveForm stores its settings, even empty defaults, unless
        // the section is collapsed first.
        sshEditor.setExpanded(true);
        // the chain row edits the state's chain, which the save stores
        if (loadedState.chainingHost == null) {
            loadedState.chainingHost = new ChainingHost();
        }
        sshEditor.setChainingHostModel(loadedState.chainingHost);
        telnetEditor.setProperties(loadedState.telnetProperties);
        telnetEditor.applyToEditors();
        // Expanded only when the group has its own Telnet config; saveForm stores Telnet only
        // while expanded, so a collapsed section saves null.
        telnetEditor.setExpanded(loadedState.telnetProperties != null);
        groupLayout.setParentGroup(loadedState.parentGroup);
        groupLayout.setEnabled(enabled);
        // a group at the top level is shared from here (one under it shares with its parent)
        sharingSection.setVisibility(AppSettings.getInstance().isSharingAvailable()
                && loadedState.parentGroup == null ? View.VISIBLE : View.GONE);
        // The sections are refreshed after the expanded flags above are set, so they show the
        // state just loaded.
        refreshSshState();
        refreshTelnetState();
    }

    protected void onTagsLoaded(GroupEditorState loadedState) {
        tagsLayout.setTags(loadedState.tags);
        tagsLayout.setTagsInView(loadedState.tags);
    }

    /** Shows the SSH section as its editor is expanded or not. */
    protected void refreshSshState() {
        // Before the view exists nothing changes; afterwards the section follows the editor's
        // expanded flag.
        View section = getView() != null ? getView().findViewById(R.id.expandable_ssh) : null;
        if (section != null) {
            section.setVisibility(sshEditor.isExpanded() ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the Telnet section as its editor is expanded or not. */
    protected void refreshTelnetState() {
        View section = getView() != null ? getView().findViewById(R.id.expandable_telnet) : null;
        if (section != null) {
            section.setVisibility(telnetEditor.isExpanded() ? View.VISIBLE : View.GONE);
        }
    }

    public void setAliasField(String alias) {
        // state.title is set even when there is no name field.
        state.title = alias;
        if (titleEditText != null) {
            titleEditText.setText(alias);
            titleEditText.setEnabled(!isReadOnly());
        }
    }

    public void setBackspaceField(Boolean backspaceType) {
        backspaceLayout.setBackspaceType(backspaceType);
    }

    public GroupDBModel getSelectedGroup() {
        return state.parentGroup;
    }

    public boolean isSharedChecked() {
        // False until the view exists.
        return sharedCheckBox != null && sharedCheckBox.isChecked();
    }

    /** A shared group is read-only for a user who may not edit the team's items. */
    protected boolean isReadOnly() {
        return isShared() && !AppSettings.getInstance().hasSharingPermission();
    }

    protected boolean isShared() {
        return editedGroup != null && editedGroup.isShared();
    }

    @Override
    public boolean isInputEmpty() {
        // Whitespace-only names count as empty, matching the trimmed name saveForm stores. With no
        // name field the input always counts as empty, so saveForm returns at once.
        return titleEditText == null || TextUtils.isEmpty(titleEditText.getText().toString().trim());
    }

    @Override
    public void initTextWatcher() {
        if (titleEditText != null) {
            // Runs once for the initial name, then again on every keystroke. invalidateOptionsMenu
            // has the menu rebuilt, so it can follow isInputEmpty.
            updateShareButton();
            titleEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                    updateShareButton();
                }
            });
        }
    }

    /** Share opens the team trial via sharing once the group has a name, as the host editor's once the host has an address. */
    private void updateShareButton() {
        // The click listener is removed while the name is empty, in addition to disabling the
        // button.
        saveButton.setEnabled(!isInputEmpty());
        saveButton.setOnClickListener(isInputEmpty() ? null : view -> openTeamTrialSharing());
    }

    /** The team trial shares the edited group, or creates a new one under the typed name and shares it. */
    private void openTeamTrialSharing() {
        Intent intent = new Intent(getActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("teamTrialViaSharingFeature");
        intent.putExtras(new CreateTeamTrialLandingArgs.Builder()
                .setSharingKey("GROUP_SHARING")
                .setSharingGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1L)
                .setGroupNameKey(titleEditText.getText().toString().trim())
                .build()
                .toBundle());
        startActivityForResult(intent, 1003);
    }

    @Override
    protected void saveForm() {
        // An empty name or an invalid identity and port ends the save here without any message.
        if (isInputEmpty() || !sshEditor.isIdentityAndPortValid()) {
            return;
        }
        GroupDBModel parent = getSelectedGroup();
        // A fresh model rather than editedGroup; for an edit it takes over the id and both config
        // ids, so it refers to the same stored group and configs.
        GroupDBModel group = new GroupDBModel(titleEditText.getText().toString().trim(),
                parent != null ? parent.getIdInDatabase() : null, null, null);
        if (editedGroup != null) {
            group.setIdInDatabase(editedGroup.getIdInDatabase());
            group.setSshConfigId(editedGroup.getSshConfigId());
            group.setTelnetConfigId(editedGroup.getTelnetConfigId());
        }
        group.setParentGroupDBModel(parent);
        // Under a parent the shared flag is the parent's, and the check box is ignored. For
        // example, a group moved under a shared parent is saved shared even with the box
        // unchecked.
        group.setShared(parent != null ? parent.isShared() : isSharedChecked());
        // A collapsed section stores null for that protocol.
        group.setSshConfig(sshEditor.isExpanded() ? sshEditor.getProperties() : null);
        TelnetProperties telnetProperties = telnetEditor.isExpanded() ? telnetEditor.getProperties() : null;
        group.setTelnetConfig(telnetProperties);

        GroupSyncManager manager = new GroupSyncManager(requireContext(), null,
                ServiceLocator.getInstance().getSyncServiceHelper());
        // The check runs asynchronously; SharingResultCallback holds this fragment, the manager
        // and the group for the next step, handleSaveResult.
        GroupManagerAsyncWrapperKt.checkRepeatingGroup(group, new SharingResultCallback(this, manager, group));
    }

    /** After the check for a group of the same name in the same parent: saves or refuses. */
    public void handleSaveResult(GroupSyncManager manager, GroupDBModel group, Boolean repeats) {
        // The answer may arrive after the fragment is detached; then nothing is saved or shown.
        if (!isAdded()) {
            return;
        }
        // A null answer counts as no duplicate, and the save goes on.
        if (repeats != null && repeats) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.saving_error_title)
                    .setMessage(R.string.group_already_exists_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        // Three outcomes are handled by callback objects holding this fragment. The error lambda
        // returns Unit as the Kotlin function type requires.
        GroupManagerAsyncWrapperKt.saveGroupAsync(manager, group,
                new ResetHostCallback(this),
                new GroupSharingSuccessCallback(this, manager, group),
                error -> {
                    showGroupSaveError(error);
                    return kotlin.Unit.INSTANCE;
                });
    }

    /** Hosts outside the shared group are chained to its hosts: they are moved in first, then saved again. */
    public void onSharingDone(GroupSyncManager manager, GroupDBModel group, Long[] hostIds) {
        // The save is parked until the move screen answers. repeats is passed as false because the
        // name was already checked.
        pendingGroupSave = () -> handleSaveResult(manager, group, false);
        GroupSharingActivity.Companion.startMoveChains(this, group, new Long[0], hostIds);
    }

    /** The group is saved: back to the list. */
    public void onBackStackPopped() {
        // Guarded because a late activity result can arrive after the fragment is detached.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    private void showGroupSaveError(Throwable error) {
        if (!isAdded()) {
            return;
        }
        // The error's own message is shown as is; a null error or message falls back to the
        // generic text.
        String message = error != null && error.getMessage() != null
                ? error.getMessage() : getString(R.string.saving_error_unknown_contact_us);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.saving_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for request 778 the parked save runs once; it is cleared before running, so
        // a repeated result cannot save twice. A cancelled move leaves it set until the next
        // onSharingDone replaces it.
        if (requestCode == 778 && resultCode == Activity.RESULT_OK && pendingGroupSave != null) {
            Runnable save = pendingGroupSave;
            pendingGroupSave = null;
            save.run();
        }
        // the team trial saved the group shared: back to the list
        if (requestCode == 1003 && resultCode == 1002) {
            onBackStackPopped();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.edit_group_fragment;
    }
}
