/*
 * The base checked exception for Yubikey errors, carrying only a message.
 */
package com.server.auditor.ssh.client.yubikey.exception;

public class YubikeyException extends Exception {
    public YubikeyException(String message) {
        super(message);
    }
}
