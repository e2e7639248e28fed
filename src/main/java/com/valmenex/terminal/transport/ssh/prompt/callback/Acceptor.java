package com.valmenex.terminal.transport.ssh.prompt.callback;

/** The user's answer to an SSH prompt (password, verification code, host key): accepted or declined. */
public interface Acceptor {
    void accept();

    void decline();
}
