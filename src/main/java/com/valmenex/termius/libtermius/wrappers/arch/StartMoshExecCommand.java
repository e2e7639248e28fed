/*
 * Runs a command supplied by the caller on an exec channel and hands its output to a
 * HostKeyVerifier and its errors to a MoshErrorListener. Whether the response counts as success is
 * decided by the verifier alone.
 */
package com.valmenex.termius.libtermius.wrappers.arch;

import com.valmenex.terminal.transport.ssh.verification.HostKeyVerifier;
import com.valmenex.terminal.transport.ssh.verification.MoshErrorListener;

public class StartMoshExecCommand extends ExecCommand {

    private String mCommand;
    private HostKeyVerifier mMoshCommandResultListener;
    private MoshErrorListener mMoshCommandErrorListener;

    public StartMoshExecCommand(
            String cmd,
            boolean isOneTime,
            HostKeyVerifier listener,
            MoshErrorListener moshErrorListener
    ) {
        super(isOneTime);
        mCommand = cmd;
        mMoshCommandResultListener = listener;
        mMoshCommandErrorListener = moshErrorListener;
    }

    @Override
    public String getCommand() {
        return mCommand;
    }

    @Override
    public ExecCommand getAlternativeExecCommand() {
        // No fallback exists; null means nothing else is tried after this command.
        return null;
    }

    @Override
    public boolean onResponse(int code, String result) {
        // The result string goes to verify unchanged, and its verdict is returned. Without a
        // verifier every response fails. The exit code is ignored.
        if (mMoshCommandResultListener != null) {
            return mMoshCommandResultListener.verify(result);
        }
        return false;
    }

    @Override
    public void onError(int errorNumber, int errorCode, String errorMessage) {
        // Errors are forwarded only when a listener was given; otherwise they are dropped.
        if (mMoshCommandErrorListener != null) {
            mMoshCommandErrorListener.onError(errorNumber, errorCode, errorMessage);
        }
    }
}
