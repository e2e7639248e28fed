/*
 * Unchecked exception whose message reads "Error code: " followed by the given number.
 */
package com.server.auditor.ssh.client.exception;

public final class ApiErrorException extends RuntimeException {
    public ApiErrorException(int code) {
        super("Error code: " + code);
    }
}
