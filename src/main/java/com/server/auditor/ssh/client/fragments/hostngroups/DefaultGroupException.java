/*
 * List item with the default-group type id and a null second argument.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public final class DefaultGroupException extends ListItem {

    public DefaultGroupException() {
        super(ListItemType.DEFAULT_GROUP.getId(), null);
    }
}
