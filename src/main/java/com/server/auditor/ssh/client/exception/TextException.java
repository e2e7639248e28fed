/*
 * Checked exception, so callers must declare or catch it, carrying a caller-given message.
 */
package com.server.auditor.ssh.client.exception;

public class TextException extends Exception {
    public TextException(String text) {
        super(text);
    }
}
