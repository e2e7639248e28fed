/*
 * Stand-in for libtermius' sftp.FileAttributes (the native libtermius is not here): the attributes of a remote file. Types: 1 folder, 2 regular file, 3 character device, 4 block device, 5 symbolic link, 6 FIFO, 7 socket, 0 unknown; mode holds the permission bits.
 */
package com.valmenex.termius.libtermius.sftp;

public class FileAttributes {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_REGULAR = 2;
    public static final int TYPE_CHAR_DEVICE = 3;
    public static final int TYPE_BLOCK_DEVICE = 4;
    public static final int TYPE_SYMLINK = 5;
    public static final int TYPE_FIFO = 6;
    public static final int TYPE_SOCKET = 7;

    private final int mType;
    private final long mSize;
    private final int mMode;
    private final int mUid;
    private final int mGid;
    private final long mModifiedTime;

    public FileAttributes(int type, long size, int mode, int uid, int gid, long modifiedTime) {
        mType = type;
        mSize = size;
        mMode = mode;
        mUid = uid;
        mGid = gid;
        mModifiedTime = modifiedTime;
    }

    public int getType() {
        return mType;
    }

    public long getSize() {
        return mSize;
    }

    public int getMode() {
        return mMode;
    }

    public int getUid() {
        return mUid;
    }

    public int getGid() {
        return mGid;
    }

    /** Seconds since the epoch. */
    public long getModifiedTime() {
        return mModifiedTime;
    }
}
