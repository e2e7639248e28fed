package com.valmenex.terminal.transport.ssh.keys;

/** The type of an SSH key; the ordinal is the type code of the key library (0 RSA .. 3 Ed25519). */
public enum SshKeyType {
    RSA,
    DSA,
    ECDSA,
    ED25519,
    NONE
}
