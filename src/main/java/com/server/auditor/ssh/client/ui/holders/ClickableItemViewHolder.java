/*
 * Row holder for DefaultGroupException items whose only behaviour is a tap on clickable_layout.
 * The tap is forwarded with the adapter position and a do-nothing listener, because the row has no
 * check state. bind leaves the row unchanged.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.DefaultGroupException;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;

public final class ClickableItemViewHolder extends BaseViewHolder<DefaultGroupException> {

    public ClickableItemViewHolder(@NonNull final View itemView, @NonNull final HostGroupItemCallback interactListener) {
        super(itemView);
        final ClickableItemViewHolder holder = this;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(v -> {
            final int position = holder.getAdapterPosition();
            // The >= 0 test drops taps on rows that have no adapter position, such as rows being
            // removed.
            if (position >= 0)
                interactListener.onItemClick(position, (b, textView) -> {});
        });
    }

    @Override
    public void bind(@NonNull final DefaultGroupException item, final boolean s) {

    }
}
