/*
 * Stand-in for libtermius' sftp.DirEntry (the native libtermius is not here): one entry of an SFTP folder: its name, the ls -l line the server gives, its attributes.
 */
package com.valmenex.termius.libtermius.sftp;

public class DirEntry {
    private final String mName;
    private final String mLongName;
    private final FileAttributes mFileAttributes;

    public DirEntry(String name, String longName, FileAttributes fileAttributes) {
        mName = name;
        mLongName = longName;
        mFileAttributes = fileAttributes;
    }

    public String getName() {
        return mName;
    }

    public String getLongName() {
        return mLongName;
    }

    public FileAttributes getFileAttributes() {
        return mFileAttributes;
    }
}
