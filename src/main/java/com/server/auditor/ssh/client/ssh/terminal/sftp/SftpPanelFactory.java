/*
 * Builds the SFTP panel for the terminal drawer from the connection and id held by
 * DrawerSidePanelManager, tying the file browser to that terminal session.
 */
package com.server.auditor.ssh.client.ssh.terminal.sftp;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sftp.fragments.SftpSessionFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.DrawerSidePanelManager;
import com.server.auditor.ssh.client.transfer.SftpConnector;

public class SftpPanelFactory {

    public ListFragmentCallbacks createSftpPanel(DrawerSidePanelManager sidePanelManager) {
        SftpSessionFragment sftpFragment = new SftpSessionFragment();

        Connection connection = sidePanelManager.getConnection();
        // A local connection is swapped for SftpConnector.LOCAL_CONNECTION and any other type is
        // passed through. This requires setConnection to have run first.
        if (connection.getType().equals(ConnectionType.local)) {
            sftpFragment.setFirstConnection(SftpConnector.LOCAL_CONNECTION);
        } else {
            sftpFragment.setFirstConnection(connection);
        }
        // getConnectionId unboxes the stored Integer, so the id must have been set.
        sftpFragment.setTerminalSessionId(sidePanelManager.getConnectionId());
        return sftpFragment;
    }
}
