/*
 * Unchecked exception with no message; callers can only tell it by type.
 */
package com.server.auditor.ssh.client.exception;

public final class ConflictException extends RuntimeException {

}
