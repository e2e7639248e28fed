/*
 * Immutable value for a single in-app message: an int id, three flags, and strings for type,
 * creation time, title, body, button name and action. Equality, hashing and the text form cover
 * all ten fields, so two messages match only if every field matches.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class InAppMessageModel {
    private final int id;
    private final boolean forceToDoAction;
    private final boolean isDismissible;
    private final boolean isSeen;
    /**
     * type and buttonName may be null. The other four strings are marked non-null, and equals and
     * hashCode rely on that.
     */
    private final String type;
    private final String createdAt;
    private final String title;
    private final String body;
    private final String buttonName;
    private final String action;

    public InAppMessageModel(
            final int id,
            final boolean forceToDoAction,
            final boolean isDismissible,
            final boolean isSeen,
            final String type,
            @NonNull final String createdAt,
            @NonNull final String title,
            @NonNull final String body,
            final String buttonName,
            @NonNull final String action
    ) {
        this.id = id;
        this.forceToDoAction = forceToDoAction;
        this.isDismissible = isDismissible;
        this.isSeen = isSeen;
        this.type = type;
        this.createdAt = createdAt;
        this.title = title;
        this.body = body;
        this.buttonName = buttonName;
        this.action = action;
    }

    public final String getAction() {
        return action;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    public String getButtonName() {
        return buttonName;
    }

    @NonNull
    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isForceToDoAction() {
        return forceToDoAction;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public boolean isSeen() {
        return isSeen;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (! (other instanceof InAppMessageModel)) {
            return false;
        }
        // Compares the cheap int and boolean fields first, so most mismatches return before any
        // string comparison.
        InAppMessageModel currentMessage = (InAppMessageModel) other;
        if (this.id != currentMessage.id) {
            return false;
        }
        if (this.forceToDoAction != currentMessage.forceToDoAction) {
            return false;
        }
        if (this.isDismissible != currentMessage.isDismissible) {
            return false;
        }
        if (this.isSeen != currentMessage.isSeen) {
            return false;
        }
        // Objects.equals handles the two nullable fields. The non-null fields call equals directly
        // and would throw if a null got past the constructor.
        if (!Objects.equals(this.type, currentMessage.type)) {
            return false;
        }
        if (!this.createdAt.equals(currentMessage.createdAt)) {
            return false;
        }
        if (!this.title.equals(currentMessage.title)) {
            return false;
        }
        if (!this.body.equals(currentMessage.body)) {
            return false;
        }
        if (!Objects.equals(this.buttonName, currentMessage.buttonName)) {
            return false;
        }
        if (!this.action.equals(currentMessage.action)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from id and folds in each field with multiplier 31, where booleans count as 1 or
        // 0 and null strings as 0. For example, id 5 with forceToDoAction true gives 31*5+1 = 156
        // before the next field.
        int result = id;
        result = 31 * result + (forceToDoAction ? 1 : 0);
        result = 31 * result + (isDismissible ? 1 : 0);
        result = 31 * result + (this.isSeen ? 1 : 0);
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        result = 31 * result + createdAt.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + body.hashCode();
        result = 31 * result + ((buttonName == null) ? 0 : buttonName.hashCode());
        result = 31 * result + action.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Includes every field, body and action among them, so the whole message text appears
        // wherever this string is printed.
        return "InAppMessageModel(" +
                "id=" + id +
                ", forceToDoAction=" + forceToDoAction +
                ", isDismissible=" + isDismissible +
                ", isSeen=" + isSeen +
                ", type=" + type +
                ", createdAt=" + createdAt +
                ", title=" + title +
                ", body=" + body +
                ", buttonName=" + buttonName +
                ", action=" + action +
                ')';
    }
}
