/*
 * Stand-in for libtermius' sftp.IWriteFileCallback (the native libtermius is not here): the parts of a file being written: the writer asks onNextPart for each (null or an empty part that is not the last: wait until start() again), says onFilePartDone after each, onSuccess after the last.
 */
package com.valmenex.termius.libtermius.sftp;

public interface IWriteFileCallback {
    FilePart onNextPart();

    void onFilePartDone();

    void onSuccess();

    void onError(int errorCode);

    void onClose();
}
