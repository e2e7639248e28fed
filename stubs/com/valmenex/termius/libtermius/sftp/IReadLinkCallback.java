/*
 * Stand-in for libtermius' sftp.IReadLinkCallback (the native libtermius is not here): the path that an SFTP realpath or readlink request gives.
 */
package com.valmenex.termius.libtermius.sftp;

public interface IReadLinkCallback {
    void onSuccess(String path);

    void onError(int errorCode);
}
