package com.server.auditor.ssh.client.terminal.factory.transport.ssh.base;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import app.terminal.session3.TerminalSession;

/**
 * Makes the SSH transport (shell, exec, SFTP, port forwarding) of a session from its SshOptions;
 * the session creators call create() when they open the session.
 */
public abstract class TransportCreator<T extends TerminalSession> implements SessionFactory<T> {

    protected final SshOptions mSshOptions;
    protected SshClient.IAgentOptions mAgentOptions;
    protected Proxy mProxy;

    public TransportCreator(SshOptions sshOptions) {
        mSshOptions = sshOptions;
    }

    public SshClient.IAgentOptions getAgentOptions() {
        return mAgentOptions;
    }

    public void setAgentOptions(SshClient.IAgentOptions agentOptions) {
        mAgentOptions = agentOptions;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }
}
