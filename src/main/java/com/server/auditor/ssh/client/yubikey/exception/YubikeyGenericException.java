/*
 * A Yubikey exception with a null message, and its protected constructor limits creation to
 * subclasses and the package.
 */
package com.server.auditor.ssh.client.yubikey.exception;

public class YubikeyGenericException extends YubikeyException {

    protected YubikeyGenericException() {
        super(null);
    }
}
