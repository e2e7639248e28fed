/*
 * Local-terminal editor that loads the connection from its arguments when created. On save, it
 * adds a new host built from the form to sync storage and then leaves the screen.
 */
package com.server.auditor.ssh.client.local;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.host.local.BaseLocalEditFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

public class ChangeAndConnectLocalFragment extends BaseLocalEditFragment {
    @Override
    public boolean isSaveDisabled() {
        return super.isSaveDisabled();
    }

    @Override
    public void save() {
        applyLocalPathToHost();

        // The hostname is always the localized local alias hint, and so is the alias when its
        // field is empty; only local properties are set, while SSH and Telnet are null.
        Host host = new Host(getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAliasText())?getString(R.string.local_alias_hint):getAliasText(),
                null,
                null,
                hostEditModel.localProperties,
                getParentGroup(),
                hostEditModel.shared);

        // The host is always added as a new one through the sync progress object, with the form's
        // chaining host and tags, and the back stack is popped right after the call.
        ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper())
                .addHost(host, hostEditModel.chainingHost, tagsEditor.getTagsList());

        getFragmentManager().popBackStack();
    }

    @Override
    public void onFragmentReady() {

    }

    @Override
    public int getTitleResId() {
        return R.string.change_and_connect_fragment;
    }

    public static Fragment newInstance(Connection connection) {
        return BaseLocalEditFragment.putConnectionArgs(new ChangeAndConnectLocalFragment(), connection);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments with a "connection_bundle" entry; a fragment created without arguments
        // throws NullPointerException here.
        Connection connection = getArguments().getParcelable("connection_bundle");
        loadConnection(connection);
    }
}
