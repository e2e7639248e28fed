/*
 * Builds a Mosh client transport from a host, a port string and a session key. create converts the
 * port to an int and hands all three values to MoshClientSessionTransport.
 */
package com.server.auditor.ssh.client.terminal.mosh;

import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport;
import com.server.auditor.ssh.client.utils.paths.AppPaths;

import java.util.ArrayList;
import java.util.List;

import app.terminal.session3.TerminalSessionBase;
import com.server.auditor.ssh.client.terminal.factory.SessionFactory;

public class MoshClientFactory implements SessionFactory<TerminalSessionBase> {

    private String host;
    private String port;
    private String key;

    public MoshClientFactory(String host, String port, String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    @Override
    public TerminalSessionBase create() {
        // The argument and environment lists are built but not passed to the transport.
        List<String> arguments = new ArrayList<>();
        arguments.add("mosh_client_bin");
        arguments.add(host);
        arguments.add(port);

        List<String> environment = new ArrayList<>();
        // MOSH_KEY carries the key and TERMINFO points at the app's terminfo directory.
        environment.add(String.format("MOSH_KEY=%s", key));
        environment.add(String.format("TERMINFO=%s", AppPaths.getTerminfoDirectory()));

        // Integer.valueOf throws NumberFormatException when port is null or not a decimal number
        // such as "60001", so callers must pass a numeric port string.
        return new MoshClientSessionTransport(
                host,
                Integer.valueOf(port),
                key
        );
    }
}
