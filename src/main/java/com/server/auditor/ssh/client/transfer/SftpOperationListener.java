/*
 * Callback interface through which SFTP browsing events hand the implementer a path string, a view
 * mode or a selected file model.
 */
package com.server.auditor.ssh.client.transfer;

import app.sftp.model.SftpFileModel;
import app.terminal.type.ViewMode;

public interface SftpOperationListener {

    void onPathSelected(String selectedPath);

    void onDirectoryOpened(String openedPath);

    void onSortTypeChanged(ViewMode sortType);

    void onPathCopied(String destination);

    void onItemSelected(SftpFileModel fileModel);
}
