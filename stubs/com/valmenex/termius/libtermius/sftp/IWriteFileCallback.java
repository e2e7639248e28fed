/*
 * Stand-in for libtermius' sftp.IWriteFileCallback (the native libtermius is not here): the parts of a file being written: the writer asks onNextPart for each (null: it waits until start() again; an empty part that is not the last: nothing to write, it goes on unless the caller suspended it), says onFilePartDone after each, onSuccess after the last, then onClose once the file is closed (so too on close()).
 */
package com.valmenex.termius.libtermius.sftp;

public interface IWriteFileCallback {
    FilePart onNextPart();

    void onFilePartDone();

    void onSuccess();

    void onError(int errorCode);

    void onClose();
}
