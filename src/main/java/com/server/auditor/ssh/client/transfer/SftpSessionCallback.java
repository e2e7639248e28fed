package com.server.auditor.ssh.client.transfer;

/**
 * A set of callback functions for communicating SftpSession activity.
 */
public interface SftpSessionCallback {


    void onPathChanged(final String newPath);

    void onManagerReady(SftpManager2 manager);

    void onRefresh();

}
