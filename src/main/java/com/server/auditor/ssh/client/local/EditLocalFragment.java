/*
 * Edit variant of the local-terminal form: it reuses CreateLocalFragment's behaviour with a
 * different title, and after the parent's onCreate it loads into the form the connection stored
 * under "connection_bundle" in its arguments.
 */
package com.server.auditor.ssh.client.local;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.host.local.BaseLocalEditFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditLocalFragment extends CreateLocalFragment {

    @Override
    public int getTitleResId() {
        return R.string.edit_local;
    }

    public static Fragment newInstance(Connection connection) {
        return BaseLocalEditFragment.putConnectionArgs(new EditLocalFragment(), connection);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Connection connection = getArguments().getParcelable("connection_bundle");
        loadConnection(connection);
    }
}
