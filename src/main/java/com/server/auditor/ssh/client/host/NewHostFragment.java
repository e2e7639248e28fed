/*
 * Builds the editor for a new host in one of two ways: prefilled from a link's connection details,
 * or placed in a given group. Each factory packs its values into the fragment's arguments bundle.
 * onCreate reads those arguments back after the base setup and seeds the shared form state with
 * the alias, port and identity, under either telnet or SSH properties.
 */
package com.server.auditor.ssh.client.host;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.deeplink.HostConnectionInfo;
import com.server.auditor.ssh.client.group.editor.HostFormFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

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
        // With null connection info no arguments are set, so onCreate returns early and the form
        // starts empty.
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

    /** A link opened the editor (newInstanceWithConnection): the host, port and identity it names. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments from newInstanceForGroup hold only group_id, so the presence of host_address
        // is what marks the link case.
        if (args == null || !args.containsKey("host_address")) {
            return;
        }
        // The host address is also used as the alias.
        state.alias = args.getString("host_address");
        // getInt gives 0 when no port was stored, so any port of zero or below becomes null: 22
        // stays 22, while 0 becomes null.
        Integer port = args.getInt("host_port") > 0 ? args.getInt("host_port") : null;
        Identity identity = new Identity(args.getString("host_username"), args.getString("host_password"), null, false);
        // Any scheme other than "telnet", including null, falls through to SSH, and "mosh" also
        // turns mosh on, so "ssh" gives SSH without mosh.
        if ("telnet".equals(args.getString("host_connection_type"))) {
            state.telnetProperties = new TelnetProperties();
            state.telnetProperties.setPort(port);
            state.telnetProperties.setIdentity(identity);
        } else {
            state.sshProperties = new SshProperties();
            state.sshProperties.setPort(port);
            state.sshProperties.setIdentity(identity);
            state.sshProperties.setUseMosh("mosh".equals(args.getString("host_connection_type")));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.new_host_menu_item;
    }
}
