/*
 * Stand-in for libtermius' sftp.FilePart (the native libtermius is not here): a part of a file being transferred, and whether it is the last.
 */
package com.valmenex.termius.libtermius.sftp;

public class FilePart {
    private final byte[] mData;
    private final boolean mLastPart;

    public FilePart(byte[] data, boolean lastPart) {
        mData = data;
        mLastPart = lastPart;
    }

    public byte[] getData() {
        return mData;
    }

    public boolean isLastPart() {
        return mLastPart;
    }
}
