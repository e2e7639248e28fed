/*
 * Wraps NotificationManagerCompat, with one low-importance channel created in the constructor.
 * Every notification is built by builder on that channel and opens SshNavigationDrawerActivity
 * with an action through a PendingIntent. Connection and closed notifications share the session id
 * as their number under different tags, and each cancels the other. Port forwarding notifications
 * use the rule id under their own tag. The foreground one uses NOTIFICATION_ID with no tag, and
 * hide cancels it.
 */
package com.server.auditor.ssh.client.sessions.storage.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;

import app.terminal.type.OsType;

/**
 * The notifications of SessionStorageService: the foreground notification counting the open
 * terminal, SFTP and port forwarding sessions, one for each forwarded port, one for each
 * connection (with the icon of its OS), and "session closed" for a connection that ended. A tap on
 * one opens the main window with the action its IntentHandler reads.
 */
public class NotificationHelper {

    /**
     * Also the request code of the foreground and port forwarding PendingIntents.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "sessions";
    private static final String TAG_CONNECTION = "connection";
    private static final String TAG_CLOSED = "closed";
    private static final String TAG_PORT_FORWARDING = "port_forwarding";

    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;

    public NotificationHelper(Context context) {
        mContext = context;
        mNotificationManager = NotificationManagerCompat.from(context);
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // goes unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notifications_label), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    /**
     * Posting again under the same tag and number updates the notification without alerting again.
     */
    private NotificationCompat.Builder builder(int icon, String title, String text) {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true);
    }

    /** The main window opened with this action, which its IntentHandler reads. */
    private Intent mainWindow(String action) {
        return new Intent(mContext, SshNavigationDrawerActivity.class).setAction(action);
    }

    private PendingIntent tapOpens(Intent intent, int requestCode) {
        // Intents equal in component and action (extras are not compared), with the same request
        // code, share one PendingIntent. FLAG_UPDATE_CURRENT gives it the newest intent's extras.
        return PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String actionOf(NotificationType notificationType) {
        // SFTP and port forwarding updates open those screens; any other type, NOTIFICATION_NONE
        // included, opens the connection list.
        switch (notificationType) {
            case NOTIFICATION_START_SFTP_SESSION:
            case NOTIFICATION_STOP_SFTP_SESSION:
                return "VIEW_SFTP";
            case NOTIFICATION_START_PORT_FORWARDING:
            case NOTIFICATION_STOP_PORT_FORWARDING:
                return "VIEW_PORT_FORWARDING";
            default:
                return "VIEW_CONNECTIONS";
        }
    }

    private static String nameOf(Connection connection) {
        // Uses the host when the alias is null or empty.
        return TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias();
    }

    public Notification createNotification(NotificationType notificationType, int terminalSessions,
                                           int sftpSessions, int portForwardingSessions) {
        // For example, counts 2, 1 and 0 give "2 terminal, 1 SFTP, 0 port forwarding".
        String text = String.format("%d terminal, %d SFTP, %d port forwarding",
                terminalSessions, sftpSessions, portForwardingSessions);
        // Returned without being posted: the caller posts it under NOTIFICATION_ID, the number
        // hide cancels.
        return builder(R.drawable.ic_host_active, "Termius", text)
                .setContentIntent(tapOpens(mainWindow(actionOf(notificationType)), NOTIFICATION_ID))
                .setOngoing(true)
                .build();
    }

    public void hide() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public void updateConnectionNotification(Connection connection, int sessionId, OsType osType) {
        // The session id is both the notification number and the request code, so each connection
        // gets its own PendingIntent and its own extra. The extra is sent as a long.
        Notification notification = builder(osType == OsType.Android ? R.drawable.ic_new_circled_android_active : R.drawable.ic_host_active,
                nameOf(connection), connection.getHost())
                .setContentIntent(tapOpens(mainWindow("action_connect_to_current")
                        .putExtra("active_connection_item", (long) sessionId), sessionId))
                .setOngoing(true)
                .build();
        // Clears this connection's earlier closed notification, which has the same number under
        // the closed tag.
        mNotificationManager.cancel(TAG_CLOSED, sessionId);
        mNotificationManager.notify(TAG_CONNECTION, sessionId, notification);
    }

    public void updateNotificationIcon(Connection connection, int sessionId, OsType osType) {
        // Posts under the same tag and number, so the connection notification is replaced in place
        // with the new icon.
        updateConnectionNotification(connection, sessionId, osType);
    }

    public void showClosedNotification(Connection connection, int sessionId) {
        // Removes the ongoing connection notification before posting the auto-cancelled closed one
        // under the same number.
        mNotificationManager.cancel(TAG_CONNECTION, sessionId);
        Notification notification = builder(R.drawable.ic_host_active, nameOf(connection),
                "Session closed")
                .setContentIntent(tapOpens(mainWindow("VIEW_CHOSEN_CONNECTIONS"), sessionId))
                .setAutoCancel(true)
                .build();
        mNotificationManager.notify(TAG_CLOSED, sessionId, notification);
    }

    public void showNotification(IPFRule pfRule, Connection connection) {
        String text = TextUtils.isEmpty(pfRule.getLabel())
                ? String.format("%s:%d", pfRule.getHost(), pfRule.getLocalPort()) : pfRule.getLabel();
        Notification notification = builder(R.drawable.ic_host_active, nameOf(connection), text)
                .setContentIntent(tapOpens(mainWindow("VIEW_PORT_FORWARDING"), NOTIFICATION_ID))
                .setOngoing(true)
                .build();
        // removeNotification cancels by the rule's database id, so that id must equal getId here
        // for the notification to go away.
        mNotificationManager.notify(TAG_PORT_FORWARDING, pfRule.getId(), notification);
    }

    public void removeNotification(RuleDBModel pfRule) {
        // The long database id is cast to int to match the notification number.
        mNotificationManager.cancel(TAG_PORT_FORWARDING, (int) pfRule.getIdInDatabase());
    }
}
