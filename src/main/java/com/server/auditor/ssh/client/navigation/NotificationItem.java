/*
 * An immutable row model for the notifications list. fromMessage copies an InAppMessageModel's
 * fields and formats its creation time through DateFormatter.fromIsoToDisplay. isRooted and
 * isSurvey classify the row by its action string, which NotificationsAdapter uses to choose the
 * row layout.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.utils.DateFormatter;

/** One row of the notifications list, made from an in-app message. */
public final class NotificationItem {

    /**
     * These action values are matched exactly; any other action, including null, makes an ordinary
     * message row.
     */
    static final String ROOTED_ACTION = "termius-message://rooted";
    static final String SURVEY_ACTION = "termius-message://team-survey";

    private final int id;
    private final String title;
    private final String description;
    private final String time;
    private final String buttonText;
    private final boolean seen;
    private final String action;

    public NotificationItem(int id, String title, String description, String time,
                            String buttonText, boolean seen, String action) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.buttonText = buttonText;
        this.seen = seen;
        this.action = action;
    }

    @NonNull
    public static NotificationItem fromMessage(@NonNull InAppMessageModel message) {
        // The time is formatted once here, so binding a row only sets a ready string.
        return new NotificationItem(message.getId(), message.getTitle(), message.getBody(),
                DateFormatter.fromIsoToDisplay(message.getCreatedAt()), message.getButtonName(),
                message.isSeen(), message.getAction());
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getAction() {
        return action;
    }

    public boolean isRooted() {
        // The constant is compared first, so a null action gives false instead of throwing.
        return ROOTED_ACTION.equals(action);
    }

    public boolean isSurvey() {
        return SURVEY_ACTION.equals(action);
    }
}
