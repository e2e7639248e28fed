/*
 * Creates file-system session transports for the transport creator base: each create() call builds
 * a new SFTP session from the SSH options given to the constructor.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.terminal.factory.transport.ssh.base.TransportCreator;

public class SftpTransportCreator extends TransportCreator<FileSystemSessionTransport> {

    public SftpTransportCreator(SshOptions sshOptions) {
        super(sshOptions);
    }

    @Override
    public FileSystemSessionTransport create() {
        return new SftpSessionTransport(mSshOptions);
    }

}
