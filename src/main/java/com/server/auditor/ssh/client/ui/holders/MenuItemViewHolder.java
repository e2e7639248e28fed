/*
 * Row holder for LoadingItemContainer items that only forwards taps on clickable_layout, with the
 * adapter position and a do-nothing listener. bind leaves the row unchanged.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.LoadingItemContainer;

public final class MenuItemViewHolder extends BaseViewHolder<LoadingItemContainer> {

    public MenuItemViewHolder(@NonNull final View itemView, @NonNull final HostGroupItemCallback interactListener) {
        super(itemView);
        final MenuItemViewHolder dragTargetViewHolder = this;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(v -> {
            final int position = dragTargetViewHolder.getAdapterPosition();
            // Taps are ignored while the row has no adapter position, which getAdapterPosition
            // reports as -1.
            if (position >= 0)
                interactListener.onItemClick(position, (b, textView) -> { });
        });
    }

    @Override
    public void bind(@NonNull LoadingItemContainer item, boolean s) {

    }
}
