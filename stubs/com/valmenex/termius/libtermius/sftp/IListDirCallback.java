/*
 * Stand-in for libtermius' sftp.IListDirCallback (the native libtermius is not here): the entries of an SFTP folder.
 */
package com.valmenex.termius.libtermius.sftp;

public interface IListDirCallback {
    void onSuccess(DirEntry[] entries);

    void onError(int errorCode);
}
