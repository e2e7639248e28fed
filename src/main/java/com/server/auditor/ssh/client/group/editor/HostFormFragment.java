/*
 * Host editing form layered on the group editor. onCreate reads a Connection from the arguments
 * into the shared editor state and keeps a Host copy for the read-only and shared checks.
 * onViewCreated pushes that state into the hostname, alias and backspace fields, and onPause
 * copies the typed text back. saveForm validates, builds a Host and goes through saveHost, which
 * adds or updates it through the async wrapper; success pops the back stack and failure shows a
 * dialog. The sharing flows start other activities and park a Runnable in pendingActions under the
 * request code, and onActivityResult replays it on RESULT_OK to retry the save.
 */
package com.server.auditor.ssh.client.group.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.host.GroupSharingCallback;
import com.server.auditor.ssh.client.input.KeyboardUtils;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.CreateTeamTrialLandingArgs;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.utils.groupasync.ErrorCallback;
import com.server.auditor.ssh.client.utils.groupasync.HostManagerAsyncWrapperKt;
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase;
import com.server.auditor.ssh.client.utils.groupasync.LocalIdCallback;
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog;
import com.server.auditor.ssh.client.widget.editors.HostAliasEditorLayout;
import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import java.util.List;

public abstract class HostFormFragment extends GroupEditorFragment {
    private HostnameEditorLayout hostnameLayout;
    private HostAliasEditorLayout aliasLayout;
    /**
     * Holds the Host from the arguments, or a Host rebuilt from a non-Host connection. isShared
     * and isReadOnly are derived from it, and it is handed to the SSH editor.
     */
    private Host sharedHost;

    /**
     * True only until the first onViewCreated, so the alias field grabs focus and the keyboard
     * opens once per fragment instance rather than on each view recreation.
     */
    private boolean openInputFormOnResume;
    /**
     * Maps a request code to the action to run when that request returns RESULT_OK. There is one
     * slot per code, so putting another action under the same code replaces the earlier one.
     */
    protected SparseArray<Runnable> pendingActions;
    /**
     * Created in the constructor, so posted actions run on the looper of the constructing thread,
     * after onActivityResult has returned.
     */
    private final Handler handler;

    public HostFormFragment() {
        super();
        openInputFormOnResume = true;
        pendingActions = new SparseArray<>();
        handler = new Handler();
    }

    private void updateSharingVisibility() {
        // State may not be loaded yet; onStateLoaded calls this again once it is.
        if (state == null) return;
        // The sharing section shows only when sharing is available and the host has no parent
        // group or sits in a root group (one whose parent id is null).
        if (AppSettings.getInstance().isSharingAvailable()
                && (state.parentGroup == null || isRootGroup(state.parentGroup))) {
            sharingSection.setVisibility(View.VISIBLE);
        } else {
            sharingSection.setVisibility(View.GONE);
        }
    }

    public String getAliasText() {
        return aliasLayout.getAlias();
    }

    public String getHostnameText() {
        return hostnameLayout.getHostname();
    }

    protected boolean isFormValid() {
        // Both editor checks are evaluated up front, so they run even when the hostname check
        // fails; the && below only combines the results.
        boolean sshTunnelValid = sshEditor.isIdentityAndPortValid();
        boolean telnetValid = telnetEditor.isIdentityAndPortValid();
        return hostnameLayout.validateHostname() && sshTunnelValid && telnetValid;
    }

    @Override
    public boolean isInputEmpty() {
        // Only the hostname counts; an alias alone still leaves the save icon dimmed.
        return hostnameLayout.getHostname().length() <= 0;
    }

    @Override
    public void initTextWatcher() {
        // The watcher is attached only if bindViews has already found the hostname layout.
        if (hostnameLayout != null) {
            hostnameLayout.addHostnameTextWatcher(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Invalidating the menu makes the base class recompute the save icon's alpha
                    // on every keystroke. The sharing save button is toggled separately.
                    getActivity().invalidateOptionsMenu();
                    if (s.length() == 0) {
                        disableSaveButton();
                    } else {
                        enableSaveButton();
                    }
                }
            });
        }
    }

    @Override
    protected void saveForm() {
        // An invalid form saves nothing and returns without showing anything from here.
        if (!isFormValid()) {
            return;
        }
        SshProperties sshProperties = null;
        TelnetProperties telnetProperties = null;

        // Properties are taken only from expanded editors; a collapsed SSH or telnet section is
        // saved as null.
        if (sshEditor.isExpanded()) {
            sshProperties = sshEditor.getProperties();
        }

        if (telnetEditor.isExpanded()) {
            telnetProperties = telnetEditor.getProperties();
        }

        String alias = getAliasText();
        String hostname = getHostnameText();
        GroupDBModel group = getSelectedGroup();
        boolean isShared = isSharedChecked();

        // The local-properties slot is always null here, and the shared flag comes from the
        // checkbox.
        Host host = new Host(hostname, alias, sshProperties, telnetProperties,
                null, group, isShared);

        List<TagDBModel> selectedTags = tagsLayout.getTagsListNew();
        // saveHost decides between adding and updating from state.id.
        saveHost(state, host, selectedTags);
    }

    @Override
    protected void bindViews(View view) {
        hostnameLayout = view.findViewById(R.id.hostname_editor_layout);
        hostnameLayout.setFragmentManager(getParentFragmentManager());
        // A URI typed into the hostname field is parsed into a Connection, whose host, alias and
        // port are applied through applyConnection.
        hostnameLayout.setOnUriParsed(connection -> applyConnection(connection));
        hostnameLayout.setOnChainStateChangedListener((enabled, alias) -> applyChainState(enabled, alias));
        aliasLayout = view.findViewById(R.id.alias_editor_layout);
        timber.log.Timber.d("alias view is %s", aliasLayout);
    }

    @Override
    protected boolean isReadOnly() {
        // Example: a host that is shared, opened on a non-team account, is read-only; the same
        // host on a team account stays editable.
        return sharedHost != null && sharedHost.isShared() && !isTeamMember();
    }

    @Override
    protected boolean isShared() {
        return sharedHost != null && sharedHost.isShared();
    }

    @Override
    public void setAliasField(String alias) {
        super.setAliasField(alias);
        aliasLayout.setAlias(alias);
        aliasLayout.setEnabled(!isReadOnly());
    }

    public void setHostnameField(String hostname) {
        // The hostname is stored in state.alias. loadConnectionState and onPause use the same
        // mapping (title holds the alias text, alias holds the hostname).
        state.alias = hostname;
        hostnameLayout.setHostname(hostname);
        hostnameLayout.setEnabled(!isReadOnly());
    }

    @Override
    public void setBackspaceField(Boolean backspaceType) {
        super.setBackspaceField(backspaceType);
        backspaceLayout.setEnabled(!isReadOnly());
    }

    protected void showErrorDialog(String error) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // An empty or null message falls back to the generic unknown-error text.
        if (!TextUtils.isEmpty(error)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.saving_error_title)
                    .setMessage(error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.saving_error_title)
                    .setMessage(R.string.saving_error_unknown_contact_us)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void disableSaveButton() {
        saveButton.setEnabled(false);
        // Clearing the listener as well as disabling the button keeps clicks from opening the
        // trial screen while the hostname is empty.
        saveButton.setOnClickListener(null);
    }

    private void enableSaveButton() {
        saveButton.setEnabled(true);
        // The button is enabled only by the hostname watcher, that is, once the hostname is
        // non-empty.
        saveButton.setOnClickListener(view -> openTeamTrialSharing(view));
    }

    private boolean isTeamMember() {
        return AppSettings.getInstance().isTeamAccount();
    }

    private void openTeamTrialSharing(View view) {
        AnalyticsTracker.getInstance().sendShareHostClickedEvent();
        // Here -1 stands for no parent group. Example: parent group 7 sends id 7 with its title,
        // and no parent sends -1 with an empty title.
        Long groupId = -1L;
        SyncableModel parentGroup = state.parentGroup;
        if (parentGroup != null) {
            groupId = parentGroup.getIdInDatabase();
        }
        String groupTitle = groupId.longValue() != -1L ? state.parentGroup.getTitle() : "";
        Intent intent = new Intent(getActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("teamTrialViaSharingFeature");
        intent.putExtras(new CreateTeamTrialLandingArgs.Builder()
                .setSharingKey("HOST_SHARING")
                .setSharingGroupId(groupId.longValue())
                .setGroupNameKey(groupTitle)
                .build()
                .toBundle());
        // Request code 1001 is matched in onActivityResult, where result code 1002 carries back a
        // group id to apply.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is filled from the connection before sharedHost is built. A Host is kept as
        // is, while any other connection is rebuilt as a Host from its fields with a null group.
        if (getArguments() != null) {
            Connection connection = getArguments().getParcelable("connection_bundle");
            if (connection != null) {
                loadConnectionState(connection);
                if (connection instanceof Host) {
                    sharedHost = (Host) connection;
                } else {
                    sharedHost = new Host(
                            connection.getHost(),
                            connection.getAlias(),
                            connection.getSshProperties() != null ? new SshProperties(connection.getSshProperties()) : null,
                            connection.getTelnetProperties() != null ? new TelnetProperties(connection.getTelnetProperties()) : null,
                            connection.getLocalProperties() != null? new LocalProperties(connection.getLocalProperties()) : null,
                            null,
                            connection.getOsModelType().name(),
                            connection.getBackspaceType()
                    );
                }
            }
        }
        Activity activity = getActivity();
        // FLAG_SECURE is set only while the secure-screen setting is on; onDestroy clears it.
        if (activity != null && AppSettings.getInstance().isSecureScreenEnabled()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                           WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The unsynced item is added after the base class has inflated the editor menu, so both
        // sets of items appear together.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            menuInflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        boolean isTeamAccount = AppSettings.getInstance().isTeamAccount();
        // The shared option in the group picker is hidden for non-team accounts. Choosing a group
        // re-evaluates whether the sharing section is visible.
        groupLayout.setHideShared(!isTeamAccount);
        groupLayout.setOnGroupAppliedListener(this::onGroupApplied);
        return result;
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            // The flag is cleared before super.onDestroy while the activity is still reachable,
            // even if onCreate never set it.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unsynced_data) {
            // The unsynced title format is filled with the word "host".
            String title = String.format(getString(R.string.unsynced_title), "host");
            new UnsyncedDataDialog(getActivity(), title, item).show();
            KeyboardUtils.hideKeyboard(getActivity(), aliasLayout);
            // After the dialog opens, the item switches to the attention icon, dimmed with the
            // same alpha used for an empty save.
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The typed text is copied back into state so that a recreated view restores it in
        // onViewCreated.
        state.title = aliasLayout.getAlias();
        state.alias = hostnameLayout.getHostname();
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The identity list is refreshed only when sync is on and a refresh has been requested.
        if (AppSettings.getInstance().isSyncEnabled() && AppSettings.getInstance().shouldRefresh()) {
            sshEditor.refreshIdentity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setBackspaceField receives state.shared, which loadConnectionState fills from the
        // connection's backspace type.
        setAliasField(state.title);
        setHostnameField(state.alias);
        setBackspaceField(state.shared);
        sshEditor.setEditedHost(sharedHost);
        // On the first view creation with an editable alias, the alias gets focus and the keyboard
        // opens. After that, the flag keeps a returning screen from reopening the keyboard.
        if (openInputFormOnResume && aliasLayout.isEnabled()) {
            aliasLayout.requestFocus();
            KeyboardUtils.showKeyboard(getActivity());
        } else {
            aliasLayout.clearFocus();
        }
        openInputFormOnResume = false;
    }

    public void onGroupChanged(final long id) {
        // An id of -1 means no group. A group that cannot be found by its local id is also
        // ignored, while the rest of the method still runs.
        if (id != -1L) {
            GroupDBModel model = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(id);
            if (model != null) {
                    groupLayout.setCurrentGroupId(id);
                    groupLayout.setParentGroup(model);
                    groupLayout.setEnabled(true);
            }
        }
        // The sharing section is hidden whether or not a group was applied, and SSH properties are
        // merged from whatever group is now selected.
        sharingSection.setVisibility(View.GONE);
        sshEditor.mergeGroupProperties(getSelectedGroup());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The action is removed whatever the result, so it cannot fire on a later return. It runs
        // only on RESULT_OK and is posted rather than called directly.
        Runnable runnable = pendingActions.get(requestCode);
        pendingActions.remove(requestCode);
        if (resultCode == Activity.RESULT_OK && runnable != null) {
            handler.post(runnable);
        }
        if (requestCode == 1001 && resultCode == 1002) {
            // This assumes data is non-null when the team-trial screen returns 1002.
            onGroupChanged(data.getLongExtra("groupIdForUpdate", -1L));
        }
    }

    @Override
    protected void onStateLoaded(GroupEditorState loadedState) {
        super.onStateLoaded(loadedState);
        updateSharingVisibility();
    }

    @Override
    protected void onTagsLoaded(GroupEditorState loadedState) {
        super.onTagsLoaded(loadedState);
        tagsLayout.setEnabled(!isReadOnly());
    }

    private void onGroupApplied(GroupDBModel group) {
        updateSharingVisibility();
    }

    private boolean isRootGroup(GroupDBModel group) {
        return group.getParentGroupId() == null;
    }

    private GroupDBModel findHostGroup(Connection connection) {
        // The group comes from the stored host record, not from the connection. The result is null
        // when the connection has no host id, the host is not in the database, or the host has no
        // group.
        if (connection.getHostId() != null) {
            HostDBModel hostModel = ServiceLocator.getInstance().getHostsDb()
                    .getItemByLocalId(connection.getHostId());
            if (hostModel != null && hostModel.getGroupId() != null) {
                return ServiceLocator.getInstance().getGroupDb().getItemByLocalId(hostModel.getGroupId());
            }
        }
        return null;
    }

    private void loadConnectionState(Connection connection) {
        if (connection instanceof Host) {
            // Only a Host carries its id into state; other connection types leave state.id
            // unchanged.
            state.id = connection.getId();
        }
        state.title = connection.getAlias();
        state.alias = connection.getHost();
        state.tags = TagsEditorLayout.getTagsForConnection(connection);
        state.parentGroup = findHostGroup(connection);
        state.sshProperties = connection.getSshProperties();
        state.telnetProperties = connection.getTelnetProperties();
        state.shared = connection.getBackspaceType();
        // The chaining host is looked up by the database id of the connection's SSH properties.
        state.chainingHost = ServiceLocator.getInstance()
                .getChainHostsDb()
                .getChainHostAppModelByConfigId(connection.getSafeSshProperties().getDbId());
    }

    private void applyConnection(Connection connection) {
        // Only the hostname, the alias and the port are taken from the parsed connection. The
        // other saved properties in state are kept.
        setHostnameField(connection.getHost());
        setAliasField(connection.getAlias());
        switch (connection.getType()) {
            case ssh: {
                if (state.sshProperties == null) {
                    state.sshProperties = new SshProperties();
                }
                state.sshProperties.setPort(connection.getSafeSshProperties().getPort());
                sshEditor.setProperties(state.sshProperties);
                sshEditor.applyToEditors();
                // Expanding the editor ensures saveForm includes these properties, since collapsed
                // editors are saved as null. Connection types other than ssh and telnet change
                // only hostname and alias.
                sshEditor.setExpanded(true);
                refreshSshState();
                break;
            }
            case telnet: {
                if (state.telnetProperties == null) {
                    state.telnetProperties = new TelnetProperties();
                }
                state.telnetProperties.setPort(connection.getSafeTelnetProperties().getPort());
                telnetEditor.setProperties(state.telnetProperties);
                telnetEditor.applyToEditors();
                telnetEditor.setExpanded(true);
                refreshTelnetState();
                break;
            }
            default:
                break;
        }
    }

    private void applyChainState(boolean enabled, String alias) {
        // Chaining stays disabled in read-only mode even when the hostname layout reports it
        // enabled.
        sshEditor.setChainingEnabled(enabled && !isReadOnly());
        sshEditor.setChainingHostAddress(alias);
    }

    private kotlin.Unit requestGroupSharing(final GroupEditorState state,
                                      final Host host, final List list, Long[] selectedGroups) {
        // The save is repeated once the sharing screen returns RESULT_OK
        Runnable onActivityResultAction = () -> resumeSave(state, host, list);
        // Code 778 is also used by requestGroupSharingWithIds, so whichever request starts last
        // decides what runs on RESULT_OK. The method returns null as the Kotlin Unit value.
        pendingActions.put(778, onActivityResultAction);
        GroupSharingActivity.Companion.startMoveChainsAndUpdate(this, state.parentGroup, new Long[0], selectedGroups, host);
        return null;
    }

    private void resumeSave(final GroupEditorState state, final Host host, final List list) {
        saveHost(state, host, list);
    }

    private kotlin.Unit requestGroupSharingWithIds(final GroupEditorState state,
                                             final Host host, final List list,
                                             final Long[] selectedHosts, Long[] selectedGroups) {
        // The save is repeated once the sharing screen returns RESULT_OK
        Runnable onActivityResultAction = () -> saveHostAfterSharing(state, host, list);
        pendingActions.put(778, onActivityResultAction);
        GroupSharingActivity.Companion.startMoveChains(this, state.parentGroup, selectedHosts, selectedGroups);
        return null;
    }

    private void saveHostAfterSharing(final GroupEditorState state, final Host host, final List tags) {
        saveHost(state, host, tags);
    }

    private void saveHost(GroupEditorState state, final Host host, final List<TagDBModel> tags) {
        // This can be reached from posted actions after another activity returns, so a detached
        // fragment skips the save.
        if (!isAdded()) return;
        HostSyncBase syncHelper = ServiceLocator.getInstance().getSyncProgress(
                ServiceLocator.getInstance().getSyncServiceHelper());
        long id = state.id;
        // An id of -1 marks a new host to add. Any other id updates an existing host, with a
        // confirmation if needed.
        if (id == -1L) {
            saveNewHost(state, host, tags, syncHelper, id);
        } else {
            saveHostWithConfirm(state, host, tags, syncHelper, id);
        }
    }

    private void saveHostWithConfirm(final GroupEditorState state, final Host host, final List<TagDBModel> tags,
                                          final HostSyncBase syncHelper, long id) {
        // If the host is shared outside its current parent group, the user must confirm before the
        // update; otherwise it updates at once.
        if (!HostManagerAsyncWrapperKt.isHostSharedOutsideGroup(
                ServiceLocator.getInstance().getHostsDb(), id, state.parentGroup)) {
            updateExistingHost(state, host, tags, syncHelper, id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialogFactory factory = new AlertDialogFactory(builder);
            DialogInterface.OnClickListener listener = (dialog, which) ->
                    onOverwriteConfirmed(state, host, tags, syncHelper, id, dialog, which);
            factory.unshareHostPrompt()
                    .setPositiveButton(R.string.continue_title, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create()
                    .show();
        }
    }

    private void onOverwriteConfirmed(final GroupEditorState state, final Host host, final List<TagDBModel> tags,
                                      final HostSyncBase syncHelper, long id, DialogInterface dialog, int which) {
        // Both buttons share this listener, and only the positive button performs the update. The
        // dialog is closed in either case.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            updateExistingHost(state, host, tags, syncHelper, id);
        }
        dialog.cancel();
        dialog.dismiss();
    }

    private void saveNewHost(final GroupEditorState state, final Host host,
                             final List<TagDBModel> tags, final HostSyncBase syncHelper, long id) {
        // For a new host this sets the id to -1, the value saveHost checked.
        host.setId(id);
        GroupSharingCallback callback = new GroupSharingCallback(this, state, host, tags);
        // When state has no chaining host, an empty ChainingHost is passed instead of null.
        HostManagerAsyncWrapperKt.addHostAsync(
                syncHelper,
                host,
                state.chainingHost != null ? state.chainingHost : new ChainingHost(),
                tags,
                createSuccessHandler(),
                callback,
                createErrorHandler());
    }

    private void updateExistingHost(final GroupEditorState state, final Host host,
                                    final List<TagDBModel> tags, final HostSyncBase syncHelper, long id) {
        // The single id is also wrapped in an array for UpdateHostCallback.
        Long[] ids = new Long[]{id};
        host.setId(id);
        UpdateHostCallback callback = new UpdateHostCallback(this, state, host, tags, ids);
        HostManagerAsyncWrapperKt.updateHostAsync(
                syncHelper,
                id,
                host,
                state.chainingHost != null ? state.chainingHost : new ChainingHost(),
                tags,
                createSuccessHandler(),
                callback,
                createErrorHandler());
    }

    private LocalIdCallback createSuccessHandler() {
        return this::onSaveSuccess;
    }

    private ErrorCallback createErrorHandler() {
        return this::showSaveError;
    }

    private void onSaveSuccess(long id) {
        // The saved id is not used; success simply leaves the editor.
        getParentFragmentManager().popBackStack();
    }

    private void showSaveError(Throwable error) {
        // Every failure is logged first. An IllegalStateException shows its own message, and any
        // other error shows the host-was-deleted text.
        ErrorReporter.INSTANCE.logException(error);

        if (error instanceof IllegalStateException) {
            showErrorDialog(error.getMessage());
        } else {
            showErrorDialog(getString(R.string.error_saving_host_was_deleted));
        }
    }

    /**
     * Public entry points for the sharing callbacks; each returns null as the Kotlin Unit value.
     */
    public kotlin.Unit onRequestGroupSharing(GroupEditorState state, Host host, List list, Long[] selectedGroups) {
        requestGroupSharing(state, host, list, selectedGroups);
        return null;
    }

    public kotlin.Unit onRequestGroupSharingWithIds(GroupEditorState state, Host host, List list,
                                              Long[] selectedHosts, Long[] selectedGroups) {
        requestGroupSharingWithIds(state, host, list, selectedHosts, selectedGroups);
        return null;
    }
}
