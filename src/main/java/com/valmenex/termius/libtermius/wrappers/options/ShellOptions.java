/*
 * Connects an SSH shell channel to the app. SshClient calls onReady with the RemoteTerminal, then
 * delivers output through onData, which is written to the stream set by setOutputStream. write and
 * resizeTerminal go to the remote terminal once it exists. setOutputStream must come before the
 * first onData or onDisconnect.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.RemoteTerminal;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.wrappers.ShellSessionTransport;

import java.io.IOException;
import java.io.OutputStream;

public class ShellOptions implements SshClient.IShellOptions {
    private PtyOptions mPtyOptions;
    /**
     * Stays null until setOutputStream. onData and onDisconnect use it without checking, so a
     * missing stream raises NullPointerException.
     */
    private OutputStream mOutputStream = null;
    private RemoteTerminal mRemoteTerminal;
    private SshClient.IAgentOptions mAgentOptions;

    private ShellSessionTransport.IOnShellConnectionStateListener shellConnectionStateListener;

    public ShellOptions(
            PtyOptions pOption,
            SshClient.IAgentOptions aOption,
            ShellSessionTransport.IOnShellConnectionStateListener onShellConnectionStateListener) {
        this.mPtyOptions = pOption;
        this.mAgentOptions = aOption;
        shellConnectionStateListener = onShellConnectionStateListener;
    }

    @Override
    public SshClient.IAgentOptions getAgentOptions() {
        return mAgentOptions;
    }

    @Override
    public PtyOptions getPtyOptions() {
        return mPtyOptions;
    }

    @Override
    public void onReady(RemoteTerminal remoteTerminal) {
        // The terminal is stored before the listener is told, so the listener can send data or a
        // size right away.
        mRemoteTerminal = remoteTerminal;
        if (shellConnectionStateListener != null) {
            shellConnectionStateListener.onShellConnected();
        }
    }

    @Override
    public void onDisconnect(int returnCode) {
        // The listener hears about the disconnect before the output stream is closed.
        if (shellConnectionStateListener != null) {
            shellConnectionStateListener.onShellDisconnected(returnCode);
        }
        try {
            // Close failures are printed and swallowed and do not reach the caller.
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(byte[] buffer) {
        try {
            mOutputStream.write(buffer);
            // Each chunk is flushed at once so the reader sees the output without waiting for
            // more.
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] buffer) {
        // Input sent before onReady is dropped without notice.
        if (mRemoteTerminal != null) {
            mRemoteTerminal.sendData(buffer);
        }
    }

    public void setOutputStream(OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    public void resizeTerminal(final int cols, final int rows) {
        // Resizes before onReady are also ignored.
        if (mRemoteTerminal != null) {
            mRemoteTerminal.sendSize(cols, rows);
        }
    }

    public RemoteTerminal getRemoteTerminal() {
        return mRemoteTerminal;
    }
}
