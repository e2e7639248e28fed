package com.server.auditor.ssh.client.keymanager;

// An SSH key as the key lists show and pick it: its local id, title and description.
public interface LocalIdentifiable {
    long getLocalId();

    int getId();

    String getTitle();

    String getDescription();

    String getLabel();
}
