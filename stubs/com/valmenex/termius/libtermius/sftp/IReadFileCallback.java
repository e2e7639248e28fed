/*
 * Stand-in for libtermius' sftp.IReadFileCallback (the native libtermius is not here): the parts of a file being read: onFilePart for each, onSuccess at the end of the file, onClose when the reader is closed.
 */
package com.valmenex.termius.libtermius.sftp;

public interface IReadFileCallback {
    void onFilePart(FilePart part);

    void onSuccess();

    void onError(int errorCode);

    void onClose();
}
