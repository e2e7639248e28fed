package com.server.auditor.ssh.client.deeplink;

// A connection opened from a link (ssh://user@host:port, telnet://...): the main window reads it from the
// intent's URI and hands it to the hosts screen.
public final class HostConnectionInfo {
    private String scheme;
    private String username;
    private String host;
    private int port;
    private String password;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
