package com.server.auditor.ssh.client.group.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;

/** Hands a connection to a host editor: HostFormFragment reads it back as "connection_bundle". */
public final class FragmentArgumentsHelper {

    private FragmentArgumentsHelper() {
    }

    public static Fragment putConnectionArgs(Fragment fragment, Connection connection) {
        Bundle args = new Bundle();
        args.putParcelable("connection_bundle", connection);
        fragment.setArguments(args);
        return fragment;
    }
}
