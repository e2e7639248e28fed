/*
 * Stand-in for libtermius' sftp.IGeneralCallback (the native libtermius is not here): the result of an SFTP request without a value. Error codes are the SFTP status codes (2 no such file, 3 permission denied, 4 failure...).
 */
package com.valmenex.termius.libtermius.sftp;

public interface IGeneralCallback {
    void onSuccess();

    void onError(int errorCode);
}
