/*
 * Lets a caller accept or reject a host, given only its name.
 */
package com.valmenex.terminal.transport.ssh.verification;

public interface HostKeyVerifier {
    public boolean verify(String hostname);
}
