/*
 * A Yubikey exception with a fixed message saying the authenticator applet is missing.
 */
package com.server.auditor.ssh.client.yubikey.exception;

public class AppletMissingException extends YubikeyException {

    public AppletMissingException() {
        super("Yubico Authenticator applet missing!");
    }
}
