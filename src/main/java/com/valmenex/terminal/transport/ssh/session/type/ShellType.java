package com.valmenex.terminal.transport.ssh.session.type;

/** The login shell found on the host; TerminalParser relies on the order bash, zsh, ksh, sh. */
public enum ShellType {
    bash,
    zsh,
    ksh,
    sh,
    unknown
}
