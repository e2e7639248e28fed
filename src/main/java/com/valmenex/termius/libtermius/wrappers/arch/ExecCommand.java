package com.valmenex.termius.libtermius.wrappers.arch;

import com.valmenex.termius.libtermius.wrappers.LibTermiusSshClient;

/**
 * A command that a LibTermiusSshClient runs on the host over an exec channel. onResponse gets the
 * exit status and the output and says whether the command did its job; if not, the alternative
 * command (if any) is run instead. A one-time command closes the connection once done.
 */
public abstract class ExecCommand {

    protected LibTermiusSshClient mLibTermiusSshClient;
    private final boolean mIsOneTime;

    public ExecCommand() {
        this(false);
    }

    public ExecCommand(boolean isOneTime) {
        mIsOneTime = isOneTime;
    }

    public abstract String getCommand();

    public abstract ExecCommand getAlternativeExecCommand();

    public abstract boolean onResponse(int code, String result);

    public abstract void onError(int errorNumber, int errorCode, String errorMessage);

    public boolean closeAfterExecute() {
        return mIsOneTime;
    }

    public void setLibTermiusSshClient(LibTermiusSshClient libTermiusSshClient) {
        mLibTermiusSshClient = libTermiusSshClient;
    }
}
