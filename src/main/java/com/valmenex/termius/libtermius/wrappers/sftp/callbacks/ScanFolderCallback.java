package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

/** Told when a folder has been scanned through to its last subfolder. */
public interface ScanFolderCallback {
    void scanFinished();
}
