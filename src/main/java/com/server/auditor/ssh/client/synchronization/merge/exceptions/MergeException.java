package com.server.auditor.ssh.client.synchronization.merge.exceptions;

public final class MergeException extends RuntimeException {
    /**
     * Default constructor.
     */
    public MergeException() {
        super();
    }

    /**
     * Constructs with specified message.
     */
    public MergeException(String message) {
        super(message);
    }

    /**
     * Constructs with specified throwable cause.
     */
    public MergeException(Throwable cause) {
        super(cause);
    }
}
