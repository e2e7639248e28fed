/*
 * Abstract base for list rows. Each row stores one integer view type, set once through the public
 * constructor, which ignores its second argument.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ListItem {

    private final int type;

    private ListItem(final int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    public ListItem(int type, DefaultConstructorMarker marker) {
        this(type);
    }
}
