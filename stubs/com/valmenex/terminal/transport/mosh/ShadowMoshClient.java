/*
 * Stand-in for the native Mosh client library (libmosh.so, which is not here): the natives of the app's
 * MoshClient (src/main/java/com/valmenex/terminal/transport/mosh/MoshClient.java), as a Robolectric shadow
 * registered in src/test/resources/robolectric.properties. Runs Debian's mosh-client (package mosh) on a
 * pseudo-terminal of PtyProcessHelper, with the session key in MOSH_KEY: what the user types goes to it,
 * what it draws comes back through onReceived, and its end through onStop. mosh-client shows the state of
 * the link itself (its notification bar), so onDisconnect is not called.
 */
package com.valmenex.terminal.transport.mosh;

import com.valmenex.terminal.transport.local.shell.PtyProcessHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

@Implements(MoshClient.class)
public class ShadowMoshClient {
    private static final String MOSH_CLIENT = "/usr/bin/mosh-client";

    @RealObject
    private MoshClient mRealObject;

    private FileDescriptor mTerminal;
    private volatile int mProcessId;
    private FileOutputStream mInput;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /** Starts mosh-client for the server (mosh-client takes a numeric address); it fails as an exception. */
    @Implementation
    protected void init(String ipAddr, int port, String key, int width, int height) {
        String address;
        try {
            address = InetAddress.getByName(ipAddr).getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Unknown host " + ipAddr, e);
        }
        int[] processId = new int[1];
        mTerminal = PtyProcessHelper.createSubprocess(MOSH_CLIENT, new String[]{address, String.valueOf(port)},
                new String[]{"MOSH_KEY=" + key, "TERM=xterm-256color", "LANG=C.UTF-8"}, processId);
        if (mTerminal == null) {
            throw new IllegalStateException(MOSH_CLIENT + " can not be started");
        }
        mProcessId = processId[0];
        mInput = new FileOutputStream(mTerminal);
        resize(width, height);
    }

    @Implementation
    protected void start() {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[32768];
            try (FileInputStream output = new FileInputStream(mTerminal)) {
                int count;
                while ((count = output.read(buffer)) > 0) {
                    mRealObject.onReceived(Arrays.copyOf(buffer, count));
                }
            } catch (IOException ended) {
                // the terminal hangs up when mosh-client ends
            }
            int exitCode = PtyProcessHelper.waitFor(mProcessId);
            mProcessId = 0;
            mRealObject.onStop(exitCode == 0);
        }, "mosh-client");
        reader.setDaemon(true);
        reader.start();
    }

    /** mosh-client ends on SIGHUP after telling the server to end the session. */
    @Implementation
    protected void stop() {
        if (mProcessId > 0) {
            PtyProcessHelper.hangupProcessGroup(mProcessId);
        }
    }

    @Implementation
    protected void send(byte[] data) {
        try {
            mInput.write(data);
        } catch (IOException ended) {
            // mosh-client has ended: onStop tells
        }
    }

    @Implementation
    protected void resize(int width, int height) {
        PtyProcessHelper.setPtyWindowSize(mTerminal, height, width, 0, 0);
    }

    @Implementation
    protected void dispose() {
        PtyProcessHelper.close(mTerminal);
    }
}
