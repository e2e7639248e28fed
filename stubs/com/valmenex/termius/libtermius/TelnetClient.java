/*
 * Stand-in for libtermius' TelnetClient (the native libtermius is not here): the callbacks a
 * Telnet connection takes (the app's TelnetOptions implements them), and the connection itself,
 * handed on to commons-net's Telnet client. It answers the server's login and password prompts
 * with the options' username and password.
 */
package com.valmenex.termius.libtermius;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class TelnetClient {
    private final ITelnetOptions options;
    private final org.apache.commons.net.telnet.TelnetClient client;
    private volatile boolean closing;
    private boolean usernameSent;
    private boolean passwordSent;

    public TelnetClient(ITelnetOptions options) {
        this.options = options;
        PtyOptions pty = options.getPtyOptions();
        client = new org.apache.commons.net.telnet.TelnetClient(pty.getTerminalType());
        try {
            client.addOptionHandler(new TerminalTypeOptionHandler(pty.getTerminalType(), false, false, true, false));
            client.addOptionHandler(new EchoOptionHandler(false, false, true, false));
            client.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
            client.addOptionHandler(new WindowSizeOptionHandler(pty.getColumns(), pty.getRows(), true, false, true, false));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects and reads on a thread of its own; the options hear onConnect, onData, onDisconnect or onError. */
    public void connect() {
        new Thread(() -> {
            try {
                client.connect(options.getHost(), options.getPort());
            } catch (IOException e) {
                options.onError(2, 0, String.valueOf(e.getMessage()));
                return;
            }
            options.onConnect();
            byte[] buffer = new byte[8192];
            try {
                InputStream input = client.getInputStream();
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    if (read == 0) continue;
                    byte[] data = java.util.Arrays.copyOf(buffer, read);
                    options.onData(data);
                    answerPrompt(new String(data, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT));
                }
            } catch (IOException e) {
                if (!closing) {
                    options.onError(1, 0, String.valueOf(e.getMessage()));
                }
            }
            options.onDisconnect();
        }, "telnet-" + options.getHost()).start();
    }

    private void answerPrompt(String text) {
        if (!usernameSent && options.getUsername() != null && text.contains("login:")) {
            usernameSent = true;
            write((options.getUsername() + "\r\n").getBytes(StandardCharsets.UTF_8));
        } else if (!passwordSent && options.getPassword() != null && text.contains("password:")) {
            passwordSent = true;
            write((options.getPassword() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public void write(byte[] data) {
        try {
            OutputStream output = client.getOutputStream();
            output.write(data);
            output.flush();
        } catch (IOException | RuntimeException e) {
            options.onError(1, 0, String.valueOf(e.getMessage()));
        }
    }

    /** Sends the new window size (NAWS) once the server has agreed to the option. */
    public boolean resize(int columns, int rows) {
        if (!client.isConnected() || !client.getLocalOptionState(TelnetOption.WINDOW_SIZE)) {
            return false;
        }
        try {
            client.sendSubnegotiation(new int[]{TelnetOption.WINDOW_SIZE,
                    columns >> 8 & 0xff, columns & 0xff, rows >> 8 & 0xff, rows & 0xff});
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void disconnect() {
        closing = true;
        try {
            client.disconnect();
        } catch (IOException e) {
            options.onError(1, 0, String.valueOf(e.getMessage()));
        }
    }

    public interface ITelnetOptions {
        String getUsername();

        String getPassword();

        String getHost();

        int getPort();

        PtyOptions getPtyOptions();

        void onConnect();

        void onDisconnect();

        void onError(int errorType, int errorCode, String errorMessage);

        void onData(byte[] data);

        int getAddressType();

        boolean getLocalEcho();

        Map<String, String> getEnvironmentVariables();
    }
}
