/*
 * Row holder for EmptyItemContainer items that reports taps on clickable_layout, like the other
 * simple holders, with a do-nothing listener. It also lets the whole row receive drag events
 * through the given listener; a null listener leaves the row with no drag listener. bind does not
 * change the row.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.EmptyItemContainer;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;

public final class DragTargetViewHolder extends BaseViewHolder<EmptyItemContainer> {

    public DragTargetViewHolder(@NonNull final View itemView, @NonNull final HostGroupItemCallback interactListener,
                                @Nullable final View.OnDragListener dragListener) {
        super(itemView);
        final DragTargetViewHolder dragTargetViewHolder = this;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(v -> {
            final int position = dragTargetViewHolder.getAdapterPosition();
            if (position >= 0)
                interactListener.onItemClick(position, (b, textView) -> { });
        });
        // Registered on the whole item view, so drops anywhere on the row reach the listener.
        itemView.setOnDragListener(dragListener);
    }

    @Override
    public void bind(@NonNull final EmptyItemContainer item, final boolean s) {

    }
}
