/*
 * Supplies ExecSessionTransport instances for the stored command and the mSshOptions inherited
 * from TransportCreator. Each create() call builds a new transport.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.termius.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.terminal.factory.transport.ssh.base.TransportCreator;

public class ExecTransportCreator extends TransportCreator<ExecSessionTransport> {

    private ExecCommand mCommand;

    public ExecTransportCreator(ExecCommand command, SshOptions sshOptions) {
        super(sshOptions);
        mCommand = command;
    }

    @Override
    public ExecSessionTransport create() {
        return new ExecSessionTransport(mSshOptions, mCommand);
    }
}
