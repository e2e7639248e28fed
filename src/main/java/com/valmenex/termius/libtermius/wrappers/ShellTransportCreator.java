/*
 * Collects shell-specific settings for an SSH terminal transport and builds the transport from
 * them. The setters must be called before create(), since create() reads the fields at the moment
 * it runs. The flags default to false, and the environment map and PTY options stay null unless
 * set.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.terminal.factory.transport.ssh.base.TransportCreator;

import java.util.Map;

import app.terminal.session3.TerminalSessionBase;

public class ShellTransportCreator extends TransportCreator<TerminalSessionBase> {

    private Map<String, String> mEnvVariables;
    private PtyOptions mPtyOptions;
    private boolean mIsCanGetOsType;
    private boolean mIsCanParseHistory;

    public ShellTransportCreator(SshOptions sshOptions) {
        super(sshOptions);
    }

    public boolean getCanGetOsType() {
        return mIsCanGetOsType;
    }

    public void setCanGetOsType(boolean isCanGetOsType) {
        mIsCanGetOsType = isCanGetOsType;
    }

    public boolean getCanParseHistory() {
        return mIsCanParseHistory;
    }

    public void setCanParseHistory(boolean isCanParseHistory) {
        mIsCanParseHistory = isCanParseHistory;
    }

    public Map<String, String> getEnvVariables() {
        return mEnvVariables;
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        this.mEnvVariables = envVariables;
    }

    public PtyOptions getPtyOptions() {
        return mPtyOptions;
    }

    public void setPtyOptions(PtyOptions ptyOptions) {
        this.mPtyOptions = ptyOptions;
    }


    /**
     * Each call builds a new transport from the base class SSH and agent options plus the fields
     * here, then applies the environment variables to it.
     */
    @Override
    public ShellSessionTransport create() {
        ShellSessionTransport shellTransport = new ShellSessionTransport(mSshOptions,mAgentOptions,
                mPtyOptions, mIsCanGetOsType, mIsCanParseHistory);
        shellTransport.setEnvVariables(mEnvVariables);
        return shellTransport;
    }
}
