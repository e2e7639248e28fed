/*
 * Each value is a reason for updating the notification. NotificationHelper.actionOf sends the SFTP
 * and port forwarding pairs to their screens and every other value to the connection list.
 */
package com.server.auditor.ssh.client.sessions.storage.notification;

/** What the sessions service's notification is updated for. */
public enum NotificationType {
    NOTIFICATION_NONE,
    NOTIFICATION_START_CONNECTION,
    NOTIFICATION_CONNECTION_CLOSED,
    NOTIFICATION_START_SFTP_SESSION,
    NOTIFICATION_STOP_SFTP_SESSION,
    NOTIFICATION_START_PORT_FORWARDING,
    NOTIFICATION_STOP_PORT_FORWARDING,
    NOTIFICATION_DESTROY_SERVICE
}
