/*
 * Immutable value that pairs an integer id with a non-null action string; equality, hashing and
 * the text form are all built from both fields.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationAction {
    private final int id;
    private final String action;
    public NotificationAction(int id, String action) {
        Intrinsics.checkNotNullParameter(action, "action");
        this.id = id;
        this.action = action;
    }

    public final String getAction() {
        return action;
    }

    public final int getId() {
        return id;
    }

    /**
     * Two instances are equal only when both the id and the action string match; a subclass or any
     * other type is never equal.
     */
    public boolean equals(Object item) {
        if (this == item) return true;
        if (!(item instanceof NotificationAction)) return false;
        NotificationAction notification = (NotificationAction) item;
        if (id != notification.id)
            return false;

        if (!Intrinsics.areEqual(action, notification.action)) return false;
        return true;
    }

    /**
     * Combines the fields as id * 31 plus the action's hash; for id 2 and an action hash of 10
     * this gives 72, and int overflow simply wraps.
     */
    public int hashCode() {
        int result = id * 31;
        return result + action.hashCode();
    }

    public String toString() {
        return "NotificationAction(id=" + id + ", action=" + action + ")";
    }
}
