/*
 * Adapts a MoshClient to the terminal session base class. connect starts the client, write
 * forwards user bytes to it, and bytes the client receives are written and flushed to the stream
 * given through setOutputStream. A listener built in the constructor turns the client's disconnect
 * events into pause and resume notifications. On stop, that listener disconnects, notifies
 * listeners and disposes the client. mIsConnected gates traffic in both directions, so
 * setOutputStream is expected before connect, since received data goes to that stream once
 * connected.
 */
package com.valmenex.terminal.transport.mosh;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import logging.core.AppLogger;

public class MoshClientSessionTransport extends TerminalSessionBase {
    private MoshClient mMoshClient;
    /**
     * Set true in connect right after start is sent, and false in disconnect. While it is false,
     * onReceived and write drop their data.
     */
    private boolean mIsConnected = false;

    private OutputStream mOutputStream = null;

    private Handler mDisconnectHandler;

    public MoshClientSessionTransport(final String ipAddr, final int port, final String key) {
        super(TransportType.MOSH);

        IMoshListener moshListener = new IMoshListener() {
            @Override
            public void onDisconnect(final int seconds, boolean start) {
                // start true marks the beginning of a connection break and false its end; the
                // seconds value is not used here.
                if (start) {
                    notifyOnPause();
                } else {
                    notifyOnResume();
                }
            }

            @Override
            public void onReceived(byte[] data) {
                if (mIsConnected) {
                    // Write failures are only logged and reported, so a broken output stream does
                    // not end the session.
                    try {
                        mOutputStream.write(data);
                        mOutputStream.flush();
                    } catch (IOException e) {
                        AppLogger.logException(e);
                        ErrorReporter.INSTANCE.logException(e);
                    }
                }
            }

            @Override
            public void onStop(boolean kill) {
                AppLogger.logFormat("onStop %s", kill);

                try {
                    // Order matters: disconnect stops the client while mIsConnected is still true
                    // and closes the output stream before listeners hear of it, and the client is
                    // disposed last. Any exception skips the remaining steps and is reported.
                    disconnect();
                    notifyOnDisconnected();

                    mMoshClient.dispose();
                } catch (Exception e) {
                    ErrorReporter.INSTANCE.logException(e);
                }
            }
        };

        mMoshClient = new MoshClient(ipAddr, port, key, 30, 30, moshListener);
        makeAnswerThread();
    }

    private void makeAnswerThread() {
        // A Handler made without a looper binds to the calling thread's looper, so the constructor
        // must run on a thread that has one. Any message it receives disconnects the session.
        mDisconnectHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.INSTANCE.logException(e);
                }
            }
        };
    }

    @Override
    public void connect() throws Exception {
        // Even with no client, the session is marked connected and the connected and metadata
        // notifications are still sent.
        if (null != mMoshClient) {
            mMoshClient.start();
        }
        // Set to true after sending start signal.
        mIsConnected = true;

        notifyOnConnected();
        notifyOnMetadata();
    }

    @Override
    public void disconnect() throws Exception {
        if (null != mMoshClient) {
            // stop is sent only while connected, so a repeated disconnect just closes the output
            // stream again.
            if (isConnected()) {
                mMoshClient.stop();
            }
        }
        mIsConnected = false;
        if (mOutputStream != null) {
            mOutputStream.close();
        }
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    protected boolean resizeImpl(int columns, int rows,
                                 int width, int height) {
        try {
            // MoshClient.resize takes rows before columns; pixel width and height are not passed
            // on. A failure is logged and reported as false.
            mMoshClient.resize(rows, columns);
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType pOldTerminalSession) {

    }

    @Override
    public void dispose() {
        // Only disposes the client; it does not stop it or change mIsConnected.
        if (null != mMoshClient) {
            mMoshClient.dispose();
        }
    }

    @Override
    public OsType getOSType() {
        return null;
    }

    @Override
    public List<String> getHistoryCommands() {
        return null;
    }

    @Override
    public SessionLogger getLogger() {
        // Each call returns a new SessionLogger instance rather than a shared one.
        return new SessionLogger();
    }

    @Override
    public void setOutputStream(OutputStream pO) {
        mOutputStream = pO;
    }

    @Override
    public void write(byte[] data) {
        if (mIsConnected) {
            mMoshClient.send(data);
        }
    }

    public static class OnPauseResumeMoshEvent {
    }
}
