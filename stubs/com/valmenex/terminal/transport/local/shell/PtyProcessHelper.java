/*
 * Stand-in for the terminal library's native pseudo-terminal helper (JNI: forkpty, ioctl TIOCSWINSZ,
 * waitpid, killpg), which is not here. Calls the C library of this machine (glibc, Linux on x86_64 or
 * aarch64) through JNA: posix_openpt for the pseudo-terminal, posix_spawn (no fork of the JVM) for the
 * program, which starts as a session leader (POSIX_SPAWN_SETSID) and opens the slave side as its
 * standard input, output and error, so the slave becomes its controlling terminal. The master is
 * handed back as a FileDescriptor, which the callers wrap in streams.
 */
package com.valmenex.terminal.transport.local.shell;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class PtyProcessHelper {
    // the same numbers on Linux x86_64 and aarch64 (asm-generic)
    private static final int O_RDWR = 02;
    private static final int O_NOCTTY = 0400;
    private static final int O_CLOEXEC = 02000000;
    private static final long TIOCSWINSZ = 0x5414;
    private static final int SIGHUP = 1;
    // glibc's posix_spawnattr flags
    private static final short POSIX_SPAWN_SETSIGMASK = 0x08;
    private static final short POSIX_SPAWN_SETSID = 0x80;
    // glibc's opaque posix_spawn_file_actions_t (80 bytes) and posix_spawnattr_t (336 bytes), with room to spare
    private static final int SPAWN_STRUCT_SIZE = 1024;

    private interface LibC extends Library {
        LibC INSTANCE = Native.load(Platform.C_LIBRARY_NAME, LibC.class);

        int posix_openpt(int flags);

        int grantpt(int fd);

        int unlockpt(int fd);

        int ptsname_r(int fd, byte[] buffer, NativeLong length);

        int posix_spawn_file_actions_init(Pointer actions);

        int posix_spawn_file_actions_addopen(Pointer actions, int fd, String path, int flags, int mode);

        int posix_spawn_file_actions_adddup2(Pointer actions, int fd, int newFd);

        int posix_spawn_file_actions_addclosefrom_np(Pointer actions, int from);

        int posix_spawn_file_actions_destroy(Pointer actions);

        int posix_spawnattr_init(Pointer attributes);

        int posix_spawnattr_setflags(Pointer attributes, short flags);

        int posix_spawnattr_setsigmask(Pointer attributes, Pointer signals);

        int posix_spawnattr_destroy(Pointer attributes);

        int sigemptyset(Pointer signals);

        int posix_spawn(IntByReference pid, String path, Pointer actions, Pointer attributes, String[] argv, String[] envp);

        int ioctl(int fd, NativeLong request, WindowSize size);

        int waitpid(int pid, IntByReference status, int options);

        int kill(int pid, int signal);

        int close(int fd);
    }

    /** struct winsize of <sys/ioctl.h>. */
    @Structure.FieldOrder({"ws_row", "ws_col", "ws_xpixel", "ws_ypixel"})
    public static class WindowSize extends Structure {
        public short ws_row;
        public short ws_col;
        public short ws_xpixel;
        public short ws_ypixel;
    }

    private PtyProcessHelper() {
    }

    /**
     * Starts the program on a new pseudo-terminal: command with the non-empty arguments, in the environment
     * given ("NAME=value" each). Gives the master side and puts the process id in processId[0]; null when the
     * terminal can not be opened or the program not started (processId[0] stays 0).
     */
    public static FileDescriptor createSubprocess(String command, String[] arguments, String[] environment, int[] processId) {
        LibC libc = LibC.INSTANCE;
        int master = libc.posix_openpt(O_RDWR | O_NOCTTY | O_CLOEXEC);
        if (master < 0) {
            return null;
        }
        byte[] name = new byte[128];
        if (libc.grantpt(master) != 0 || libc.unlockpt(master) != 0
                || libc.ptsname_r(master, name, new NativeLong(name.length)) != 0) {
            libc.close(master);
            return null;
        }
        FileDescriptor descriptor = new FileDescriptor();
        UnsafeFd.set(descriptor, master);
        // a terminal has a size from the start (programs such as mosh-client read it first); callers set theirs after
        setPtyWindowSize(descriptor, 24, 80, 0, 0);
        List<String> argv = new ArrayList<>();
        argv.add(command);
        for (String argument : arguments) {
            if (argument != null && !argument.isEmpty()) {
                argv.add(argument);
            }
        }

        Memory actions = new Memory(SPAWN_STRUCT_SIZE);
        Memory attributes = new Memory(SPAWN_STRUCT_SIZE);
        Memory signals = new Memory(SPAWN_STRUCT_SIZE);
        libc.posix_spawn_file_actions_init(actions);
        libc.posix_spawnattr_init(attributes);
        try {
            // opened after setsid(): the first terminal a session leader opens is its controlling terminal
            libc.posix_spawn_file_actions_addopen(actions, 0, Native.toString(name), O_RDWR, 0);
            libc.posix_spawn_file_actions_adddup2(actions, 0, 1);
            libc.posix_spawn_file_actions_adddup2(actions, 0, 2);
            // none of the JVM's files reach the program
            libc.posix_spawn_file_actions_addclosefrom_np(actions, 3);
            // the JVM's threads block some signals; the program starts with none blocked
            libc.sigemptyset(signals);
            libc.posix_spawnattr_setsigmask(attributes, signals);
            libc.posix_spawnattr_setflags(attributes, (short) (POSIX_SPAWN_SETSID | POSIX_SPAWN_SETSIGMASK));
            IntByReference pid = new IntByReference();
            if (libc.posix_spawn(pid, command, actions, attributes, argv.toArray(new String[0]), environment) != 0) {
                libc.close(master);
                return null;
            }
            processId[0] = pid.getValue();
        } finally {
            libc.posix_spawn_file_actions_destroy(actions);
            libc.posix_spawnattr_destroy(attributes);
        }
        return descriptor;
    }

    /** The terminal's size in rows and columns (the order in which TerminalSession hands it to the transports). */
    public static void setPtyWindowSize(FileDescriptor descriptor, int rows, int columns, int widthPixels, int heightPixels) {
        WindowSize size = new WindowSize();
        size.ws_row = (short) rows;
        size.ws_col = (short) columns;
        size.ws_xpixel = (short) widthPixels;
        size.ws_ypixel = (short) heightPixels;
        LibC.INSTANCE.ioctl(UnsafeFd.get(descriptor), new NativeLong(TIOCSWINSZ), size);
    }

    /** Waits for the process to end: its exit code, or minus the signal that ended it. */
    public static int waitFor(int processId) {
        IntByReference status = new IntByReference();
        if (LibC.INSTANCE.waitpid(processId, status, 0) != processId) {
            return -1;
        }
        int value = status.getValue();
        return (value & 0x7f) == 0 ? (value >> 8) & 0xff : -(value & 0x7f);
    }

    /** Sends SIGHUP to the process group the process leads (its session's). */
    public static void hangupProcessGroup(int processId) {
        LibC.INSTANCE.kill(-processId, SIGHUP);
    }

    /** Closes the master side, unless the streams over it closed it already. */
    public static void close(FileDescriptor descriptor) {
        int fd = UnsafeFd.get(descriptor);
        if (fd >= 0) {
            UnsafeFd.set(descriptor, -1);
            LibC.INSTANCE.close(fd);
        }
    }

    /**
     * The number inside a java.io.FileDescriptor: the JDK offers no public way to make one from a number,
     * and java.base does not open the field to reflection, so it is read and set through sun.misc.Unsafe.
     */
    private static final class UnsafeFd {
        private static final sun.misc.Unsafe UNSAFE;
        private static final long OFFSET;

        static {
            try {
                Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                UNSAFE = (sun.misc.Unsafe) field.get(null);
                OFFSET = UNSAFE.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd"));
            } catch (ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        static int get(FileDescriptor descriptor) {
            return descriptor == null ? -1 : UNSAFE.getInt(descriptor, OFFSET);
        }

        static void set(FileDescriptor descriptor, int fd) {
            UNSAFE.putInt(descriptor, OFFSET, fd);
        }
    }
}
