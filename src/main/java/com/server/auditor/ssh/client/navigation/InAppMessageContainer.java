/*
 * Immutable value holding a syncing flag, a dot-type string and a list of in-app messages. Its
 * equals, hashCode and toString all use these three fields.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;

import java.util.List;

public final class InAppMessageContainer {

    private final boolean syncing;

    @NonNull
    private final String dotType;

    @NonNull
    private final List<InAppMessageModel> inAppMessages;

    public InAppMessageContainer(
            boolean syncing,
            @NonNull String dotType,
            @NonNull List<InAppMessageModel> inAppMessages
    ) {
        this.syncing = syncing;
        this.dotType = dotType;
        // The list is stored as given, without a copy. Later changes the caller makes to it show
        // through here and change equality and hash.
        this.inAppMessages = inAppMessages;
    }

    @NonNull
    public String getDotType() {
        return dotType;
    }

    @NonNull
    public List<InAppMessageModel> getInAppMessages() {
        return inAppMessages;
    }

    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is enough here because the class is final, so no subclass can break symmetry.
        if (! (other instanceof InAppMessageContainer)) {
            return false;
        }
        InAppMessageContainer messageContainer = (InAppMessageContainer) other;
        if (this.syncing != messageContainer.syncing) {
            return false;
        }
        // Both reference fields are non-null by contract, so their equals is called without null
        // checks.
        if (!this.dotType.equals(messageContainer.dotType)) {
            return false;
        }
        if (!this.inAppMessages.equals(messageContainer.inAppMessages)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from 1 or 0 for the flag, then folds in the string and the list with 31. For
        // example, syncing true starts the result at 1.
        int result = this.syncing ? 1 : 0;
        result = 31 * result + dotType.hashCode();
        result = 31 * result + inAppMessages.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "InAppMessageContainer(" +
                "isSyncing=" + syncing +
                ", dotType=" + dotType +
                ", inAppMessages=" + inAppMessages +
                ')';
    }
}
