/*
 * Holds the host, user name, port, password and key path for an SSH connection, all set once in
 * the constructor and exposed by no accessor.
 */
package com.valmenex.terminal.transport.ssh;

public class SshConnectionInfo {
    private String host;
    private String username;
    private int port;
    private String password;
    private String keyPath;

    public SshConnectionInfo(String host, String username, int port, String password, String keyPath) {
        this.host = host;
        this.username = username;
        this.port = port;
        this.password = password;
        this.keyPath = keyPath;
    }
}
