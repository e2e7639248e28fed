/*
 * Fills one recycled notification row from a NotificationItem: title, markdown description, time,
 * button label and a new-item indicator that shows only while unseen.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationViewHolder extends BaseRecyclerViewHolder {
    public NotificationViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }

    public final void bind(NotificationItem notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        ((AppCompatTextView)itemView.findViewById(ViewIds.notification_title)).setText(notification.getTitle());

        View itemView = this.itemView;
        // The description goes through the view context's setMarkdown rather than setText, so it
        // is rendered as markdown.
        getViewContext().setMarkdown((AppCompatTextView)itemView.findViewById(ViewIds.notification_description), notification.getDescription());

        String timeValue = notification.getTime();
        ((AppCompatTextView)itemView.findViewById(ViewIds.notification_time)).setText(timeValue);
        Button linkView = (MaterialButton)itemView.findViewById(ViewIds.enable_new_crypto_button);

        String buttonText = notification.getButtonText();
        // A missing button label is shown as empty text.
        if (buttonText == null) buttonText = "";

        linkView.setText(buttonText);

        // Seen notifications hide the indicator with GONE, so it takes no space; unseen ones show
        // it.
        int viewState = notification.isSeen() ? View.GONE : View.VISIBLE;
        ((AppCompatImageView)itemView.findViewById(ViewIds.notification_new_indicator)).setVisibility(viewState);
    }
}
