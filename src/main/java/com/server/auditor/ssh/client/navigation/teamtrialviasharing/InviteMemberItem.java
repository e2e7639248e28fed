/*
 * Holds one row of the invite list: a fixed id and email, plus a progressType and message that can
 * change after creation. equals compares all four fields and hashCode mixes all four with the
 * factor 31. Changing progressType or message through the setters therefore changes both results,
 * so an item should not sit in a hash-based collection while it is being updated.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.internal.Intrinsics;

public final class InviteMemberItem {
    private long itemId;
    /**
     * Read by InviteMemberAdapter to choose the wheel's colour and motion; only the values 0, 1
     * and 2 have a visible effect there.
     */
    private int progressType;
    private String email;
    private String message;

    public InviteMemberItem(long itemId, int progressType, String email, String message) {
        this.itemId = itemId;
        this.progressType = progressType;
        this.email = email;
        this.message = message;
    }

    public final String getEmail() {
        return email;
    }

    public final long getItemId() {
        return itemId;
    }

    public final String getMessage() {
        return message;
    }

    public final int getProgressType() {
        return progressType;
    }

    public final void setMessage(String str) {
        message = str;
    }

    public final void setProgressType(int i) {
        progressType = i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InviteMemberItem)) {
            return false;
        }
        InviteMemberItem inviteMemberItem = (InviteMemberItem) obj;
        if (itemId != inviteMemberItem.itemId) {
            return false;
        }
        if (progressType != inviteMemberItem.progressType) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // argument.
        if (!Intrinsics.areEqual(email, inviteMemberItem.email)) {
            return false;
        }
        if (!Intrinsics.areEqual(message, inviteMemberItem.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (((((Long.hashCode(itemId) * 31) + progressType) * 31) + email.hashCode()) * 31) + message.hashCode();
    }

    @Override
    public String toString() {
        return "InviteMemberItem(itemId=" + itemId + ", progressType=" + progressType + ", email=" + email + ", message=" + message + ')';
    }
}
