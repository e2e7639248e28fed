package com.server.auditor.ssh.client.utils;

import java.net.URI;

/** The device the app runs on, as a place to connect to: the local terminal and the local files. */
public final class Environment {

    private static final Environment INSTANCE = new Environment();

    private Environment() {
    }

    public static Environment getInstance() {
        return INSTANCE;
    }

    /** The address of the local terminal. */
    public String getHost() {
        return "localhost";
    }

    /** The local file system, as the file browser names it. */
    public static URI getLocalUri() {
        return URI.create("local://localhost");
    }
}
