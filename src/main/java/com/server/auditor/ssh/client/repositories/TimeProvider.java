/*
 * Returns the current wall-clock time as milliseconds since the Unix epoch, through an instance
 * method.
 */
package com.server.auditor.ssh.client.repositories;

public final class TimeProvider {
    public final long now() {
            return System.currentTimeMillis();
    }
}
