/*
 * Stand-in for the terminal library's native pseudo-terminal helper (JNI: forkpty, ioctl TIOCSWINSZ,
 * waitpid, killpg). A pseudo-terminal needs that native code, which is not here: the stand-in opens no
 * process, so the local shell session reports that its process can not be launched.
 */
package com.valmenex.terminal.transport.local.shell;

import java.io.FileDescriptor;

public final class PtyProcessHelper {
    private PtyProcessHelper() {
    }

    /** Would start the shell on a new pseudo-terminal; no process is started (processId[0] stays 0). */
    public static FileDescriptor createSubprocess(String command, String[] arguments, String[] environment, int[] processId) {
        return null;
    }

    public static void setPtyWindowSize(FileDescriptor descriptor, int columns, int rows, int widthPixels, int heightPixels) {
    }

    public static int waitFor(int processId) {
        return -1;
    }

    public static void hangupProcessGroup(int processId) {
    }

    public static void close(FileDescriptor descriptor) {
    }
}
