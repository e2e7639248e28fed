/*
 * Host form screen for editing an existing connection: the factory stores the connection in the
 * fragment arguments through FragmentArgumentsHelper and sets the edit-host title, and
 * HostFormFragment supplies all form behaviour.
 */
package com.server.auditor.ssh.client.host;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.group.editor.FragmentArgumentsHelper;
import com.server.auditor.ssh.client.group.editor.HostFormFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditHostFragment extends HostFormFragment {

    /**
     * @param connection Host to edit.
     * @return new instance of fragment
     */
    public static Fragment newInstance(Connection connection) {
        return FragmentArgumentsHelper.putConnectionArgs(new EditHostFragment(), connection);
    }

    @Override
    public int getTitleResId() {
        return R.string.edit_host_menu_item;
    }
}
