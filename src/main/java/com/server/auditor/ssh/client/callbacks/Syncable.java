/*
 * Contract for objects that carry a local database id and a server id, and that accept an integer
 * status.
 */
package com.server.auditor.ssh.client.callbacks;

public interface Syncable {
    long getIdInDatabase();

    void setIdInDatabase(long _id);

    long getIdOnServer();

    void setStatus(int status);
}
