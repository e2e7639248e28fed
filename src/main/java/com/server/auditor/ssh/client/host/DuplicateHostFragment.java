/*
 * Duplicates a host from the host form. saveForm builds a new Host from the editor contents, with
 * identity and proxy ids cleared, and saveHost passes it to addHostAsync together with the
 * chaining host and tags. On success the back stack is popped, and on error a dialog is shown. If
 * the async add calls the group sharing callback instead, onRequestGroupSharing records a retry of
 * saveHost in pendingActions and then launches the group sharing activity.
 */
package com.server.auditor.ssh.client.host;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.group.editor.FragmentArgumentsHelper;
import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import com.server.auditor.ssh.client.group.editor.HostFormFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.utils.groupasync.ErrorCallback;
import com.server.auditor.ssh.client.utils.groupasync.HostManagerAsyncWrapperKt;
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase;
import com.server.auditor.ssh.client.utils.groupasync.LocalIdCallback;

import java.util.List;

import kotlin.Unit;

public class DuplicateHostFragment extends HostFormFragment {
    /**
     * The sync helper and sync progress object are fetched from ServiceLocator on every call, so a
     * retry uses whatever instances the locator returns at that moment.
     */
    private void saveHost(final GroupEditorState editorContext, final Host host, List<TagDBModel> tagsListNew) {
        final SyncServiceHelper helper = ServiceLocator
                .getInstance()
                .getSyncServiceHelper();
        final HostSyncBase hostSync = ServiceLocator
                .getInstance()
                .getSyncProgress(helper);

        LocalIdCallback onSuccess = hostId -> onDuplicated(hostId);
        ErrorCallback onError = error -> showError(error);

        DuplicateHostFragment fragment = this;

        // state.chainingHost is used when set; otherwise a new empty ChainingHost is passed, so
        // this argument is never null. The GroupSharingCallback captures the same editor state,
        // host and tags, so a retry sends the same data.
        HostManagerAsyncWrapperKt.addHostAsync(
                hostSync,
                host,
                state.chainingHost != null ? state.chainingHost : new ChainingHost(),
                tagsListNew,
                onSuccess,
                new GroupSharingCallback(fragment, editorContext, host, tagsListNew),
                onError
        );
    }

    /**
     * The new host id is not used; returning to the previous screen is the only effect.
     */
    private void onDuplicated(long hostId) {
        getParentFragmentManager().popBackStack();
    }

    private void showError(Throwable throwable) {
        String errorMessage;
        // A null throwable gets the localized unknown-duplication message instead of a message
        // read from the exception.
        if (throwable != null) {
            errorMessage = throwable.getMessage();
            showErrorDialog(errorMessage);
        } else {
            errorMessage = getString(R.string.saving_error_unknown_duplicating_host);
            showErrorDialog(errorMessage);
        }
    }

    private void retryDuplicate(GroupEditorState editorContext, Host host, List tagsListNew) {
        saveHost(editorContext , host, tagsListNew);
    }

    /**
     * Returns null for the Kotlin Unit type; the only caller ignores the result.
     */
    private Unit shareAndDuplicate(GroupEditorState editorContext, Host host, List tagsListNew, final Long[] unselected) {
        // Duplicating is repeated once sharing has been handled
        pendingActions.put(778, (Runnable) (new Runnable() {
            @Override
            public final void run() {
                retryDuplicate(editorContext, host, tagsListNew);
            }
        }));
        // The first Long[] argument is an empty array, and the unselected group ids from the
        // callback are passed on unchanged.
        GroupSharingActivity.Companion.startMoveChainsAndUpdate(this, editorContext.parentGroup, new Long[]{}, unselected, host);
        return null;
    }

    /**
     * @param connection Host to duplicate.
     * @return new instance of fragment
     */
    public static Fragment newInstance(Connection connection) {
        return FragmentArgumentsHelper.putConnectionArgs(new DuplicateHostFragment(), connection);
    }

    @Override
    protected void saveForm() {
        // An invalid form is dropped silently: this method saves nothing and shows no error.
        if (!isFormValid()) {
            return;
        }

        SshProperties sshProperties;
        // A collapsed SSH section gives null properties, so the duplicate carries no SSH settings
        // at all.
        if (sshEditor.isExpanded()) {
            sshProperties = sshEditor.getProperties();

        } else {
            sshProperties = null;
        }
        // The identity, proxy and proxy identity ids are cleared so the copy does not keep the
        // original's record ids.
        if (sshProperties != null && sshProperties.getIdentity() != null) {
            sshProperties.getIdentity().setId(null);
        }
        if (sshProperties != null && sshProperties.getProxy() != null) {
            sshProperties.getProxy().setId(null);
            if (sshProperties.getProxy().getIdentity() != null) {
                sshProperties.getProxy().getIdentity().setId(null);
            }
        }

        TelnetProperties telnetProperties;
        if (telnetEditor.isExpanded()) {
            telnetProperties = telnetEditor.getProperties();
        } else {
            telnetProperties = null;
        }
        // The Telnet identity id is cleared for the same reason as the SSH ones.
        if (telnetProperties != null && telnetProperties.getIdentity() != null) {
            telnetProperties.getIdentity().setId(null);
        }

        // Hostname, alias, group and shared flag come from the form; the argument between the
        // Telnet properties and the group is passed as null.
        final Host host = new Host(getHostnameText(),
                        getAliasText(),
                        sshProperties,
                        telnetProperties,
                        null,
                        getSelectedGroup(),
                        Boolean.valueOf(isShared()));

        List<TagDBModel> tagsListNew = tagsLayout.getTagsListNew();
        // state is read once, so the first save and any later retry share the same editor state
        // object.
        final GroupEditorState editorContext = state;

        saveHost(editorContext, host, tagsListNew);
    }

    @Override
    public int getTitleResId() {
        return R.string.duplicate;
    }

    @Override
    public Unit onRequestGroupSharing(GroupEditorState editorContext, Host host, List tagsListNew, Long[] unselected) {
        shareAndDuplicate(editorContext, host, tagsListNew, unselected);

        return null;
    }

}
