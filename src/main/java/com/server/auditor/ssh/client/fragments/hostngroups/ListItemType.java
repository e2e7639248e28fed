package com.server.auditor.ssh.client.fragments.hostngroups;

/** View types of the hosts-and-groups lists beside those of {@link MessageCatalog}. */
public enum ListItemType {
    DEFAULT_GROUP(2);

    private final int id;

    ListItemType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
