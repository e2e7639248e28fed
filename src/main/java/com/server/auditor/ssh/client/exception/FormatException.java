/*
 * Unchecked exception with no message or state beyond its own type.
 */
package com.server.auditor.ssh.client.exception;

public final class FormatException extends RuntimeException {

}
