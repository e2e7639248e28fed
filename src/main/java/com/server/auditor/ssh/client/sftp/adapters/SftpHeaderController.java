package com.server.auditor.ssh.client.sftp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostPicker;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.transfer.SftpManager2;
import com.server.auditor.ssh.client.transfer.SftpOperationListener;

/**
 * The path header above an SFTP file list: shows the current directory in the header row
 * (the grandparent of the action menu button, whose tap asks the listener for a new folder there),
 * and the session's host in the pane's host picker row, by the picker's label.
 */
public class SftpHeaderController {

    private final HostPicker hostPicker;
    private final SftpOperationListener listener;
    private final TextView pathView;
    private SftpManager2 session;
    private SftpHostAdapter adapter;
    private String currentPath = "";
    private String homePath;

    public SftpHeaderController(Activity activity, ViewGroup header, HostPicker hostPicker,
                                SftpOperationListener listener, SftpManager2 session) {
        this.hostPicker = hostPicker;
        this.listener = listener;
        this.session = session;
        pathView = new TextView(activity);
        pathView.setSingleLine(true);
        header.addView(pathView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.findViewById(R.id.buttonActionMenuHeader).setOnClickListener(v -> listener.onPathCopied(currentPath));
        showHost();
    }

    public void setAdapter(SftpHostAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSession(SftpManager2 session) {
        this.session = session;
        showHost();
    }

    private void showHost() {
        if (session != null && session.getSshConnection() instanceof Host) {
            Host host = (Host) session.getSshConnection();
            hostPicker.setHostText(hostPicker.getLabelProvider().getLabel(host));
            hostPicker.setHostImage(OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(pathView.getContext()));
        }
    }

    public void setCurrentDir(String path) {
        currentPath = path;
        pathView.setText(path);
    }

    /** A listing arrived: shows its directory. */
    public void setPaths(String currentPath, String homePath) {
        this.homePath = homePath;
        setCurrentDir(currentPath);
    }

    /** Back from selection: the header shows the path row again. */
    public void showSwitchHeader() {
        pathView.setVisibility(View.VISIBLE);
    }
}
