/*
 * A RecyclerView adapter whose item list the caller fills and changes through getItems; each
 * item's action picks one of three row kinds. Rooted rows bind through their own holder. Survey
 * rows get their texts, unseen dot and emoji listeners here. Message rows bind through
 * NotificationViewHolder and then show the button only when it has text. Every click goes to the
 * single onActionClicked callback together with the notification id.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The notifications list: the rooted-device warning, the surveys (a rating picked among their
 * emojis) and the in-app messages with their button.
 */
public final class NotificationsAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_ROOTED = 1;
    private static final int TYPE_SURVEY = 2;
    // A survey's emojis, from the worst rating (0) to the best
    private static final int[] EMOJI_VIEWS = {ViewIds.emoji_worst_view, ViewIds.emoji_bad_view,
            ViewIds.emoji_neutral_view, ViewIds.emoji_good_view, ViewIds.emoji_happy_view};

    // (notification id, action index: a survey's emoji, null for the message's button)
    private final Function2<Integer, Integer, Unit> onActionClicked;
    private final List<NotificationItem> items = new ArrayList<>();

    public NotificationsAdapter(Function2<Integer, Integer, Unit> onActionClicked) {
        this.onActionClicked = onActionClicked;
    }

    public List<NotificationItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        NotificationItem item = items.get(position);
        // Rooted is checked before survey, so an item gets exactly one kind; every other item is a
        // message row.
        return item.isRooted() ? TYPE_ROOTED : item.isSurvey() ? TYPE_SURVEY : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ROOTED) {
            return new RootedNotificationViewHolder(
                    inflater.inflate(R.layout.rooted_notification_item_layout, parent, false));
        }
        if (viewType == TYPE_SURVEY) {
            // Survey rows use the plain base holder because onBindViewHolder fills them directly.
            return new BaseRecyclerViewHolder(
                    inflater.inflate(R.layout.survey_notification_item_layout, parent, false));
        }
        return new NotificationViewHolder(
                inflater.inflate(R.layout.notification_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        // Rooted rows are recognised by holder class and survey rows by the item; both follow from
        // getItemViewType.
        if (holder instanceof RootedNotificationViewHolder) {
            ((RootedNotificationViewHolder) holder).bindNotification(item);
            return;
        }
        if (item.isSurvey()) {
            View row = holder.itemView;
            ((TextView) row.findViewById(ViewIds.survey_title)).setText(item.getTitle());
            ((TextView) row.findViewById(ViewIds.survey_description)).setText(item.getDescription());
            ((TextView) row.findViewById(ViewIds.survey_notification_time)).setText(item.getTime());
            // Holders are reused between survey rows, so visibility is set in both cases; the dot
            // shows only for unseen items.
            row.findViewById(ViewIds.survey_indicator).setVisibility(item.isSeen() ? View.GONE : View.VISIBLE);
            for (int emoji = 0; emoji < EMOJI_VIEWS.length; emoji++) {
                // A final copy of the loop index for the lambda; clicking the third emoji (index
                // 2, neutral) sends rating 2.
                int rating = emoji;
                row.findViewById(EMOJI_VIEWS[emoji]).setOnClickListener(v -> onActionClicked.invoke(item.getId(), rating));
            }
            return;
        }
        ((NotificationViewHolder) holder).bind(item);
        View button = holder.itemView.findViewById(ViewIds.enable_new_crypto_button);
        String buttonText = item.getButtonText();
        // Null or empty button text hides the button; the listener is set either way and sends a
        // null action index.
        button.setVisibility(buttonText == null || buttonText.isEmpty() ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> onActionClicked.invoke(item.getId(), null));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
