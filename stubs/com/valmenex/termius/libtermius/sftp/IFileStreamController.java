/*
 * Stand-in for libtermius' sftp.IFileStreamController (the native libtermius is not here): a file read or written part by part: start() goes on, suspend() pauses, close() ends it (the callback gets onClose), dispose() frees it.
 */
package com.valmenex.termius.libtermius.sftp;

public interface IFileStreamController {
    void start();

    void suspend();

    void close();

    void dispose();
}
