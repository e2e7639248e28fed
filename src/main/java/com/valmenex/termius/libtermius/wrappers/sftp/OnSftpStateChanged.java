package com.valmenex.termius.libtermius.wrappers.sftp;

/** Told when the SFTP channel of a LibTermiusSshClient is ready or could not be opened. */
public interface OnSftpStateChanged {
    void onReady();

    void onFailed();
}
