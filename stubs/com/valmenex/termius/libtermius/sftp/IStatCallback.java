/*
 * Stand-in for libtermius' sftp.IStatCallback (the native libtermius is not here): the attributes of an SFTP stat request.
 */
package com.valmenex.termius.libtermius.sftp;

public interface IStatCallback {
    void onSuccess(FileAttributes attributes);

    void onError(int errorCode);
}
