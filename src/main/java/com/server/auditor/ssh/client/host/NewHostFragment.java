package com.server.auditor.ssh.client.host;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.deeplink.HostConnectionInfo;
import com.server.auditor.ssh.client.group.editor.HostFormFragment;

/**
 * This a simple fragment for creating a new Host object.
 * It uses HostFormFragment to interact with a user.
 */
public class NewHostFragment extends HostFormFragment {

    /**
     * @param connectionInfo Host details
     * @return new instance of fragment
     */
    public static NewHostFragment newInstanceWithConnection(HostConnectionInfo connectionInfo) {
        NewHostFragment fragment = new NewHostFragment();
        if(connectionInfo != null) {
            Bundle args = new Bundle();
            args.putString("host_connection_type", connectionInfo.getScheme());
            args.putString("host_password", connectionInfo.getPassword());
            args.putString("host_address", connectionInfo.getHost());
            args.putString("host_username", connectionInfo.getUsername());
            args.putInt("host_port", connectionInfo.getPort());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * @param groupId Can be null, then no arguments are set.
     * @return new instance of fragment
     */
    public static NewHostFragment newInstanceForGroup(Long groupId) {
        NewHostFragment fragment = new NewHostFragment();
        if( groupId != null ) {
            Bundle args = new Bundle();
            args.putLong("group_id", groupId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.new_host_menu_item;
    }
}
