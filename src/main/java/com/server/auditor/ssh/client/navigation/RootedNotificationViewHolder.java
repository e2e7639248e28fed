/*
 * Binds one notification row: it shows the notification's time text and shows the unread indicator
 * only while the notification is unseen.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.ViewIds;

public final class RootedNotificationViewHolder extends BaseRecyclerViewHolder {
    public RootedNotificationViewHolder(@NonNull final View itemView) {
        super(itemView);
    }

    public final void bindNotification(final NotificationItem notification) {
        // The views are looked up again on every bind rather than cached in the holder.
        final AppCompatTextView timeView = itemView.findViewById(ViewIds.rooted_notification_time);
        timeView.setText(notification.getTime());

        final AppCompatImageView rootedNotAlertView = itemView.findViewById(ViewIds.rooted_indicator);
        // GONE takes the indicator out of the layout, so no empty gap is left the way INVISIBLE
        // would leave one.
        final int indicator = notification.isSeen() ? View.GONE : View.VISIBLE;
        rootedNotAlertView.setVisibility(indicator);
    }
}
