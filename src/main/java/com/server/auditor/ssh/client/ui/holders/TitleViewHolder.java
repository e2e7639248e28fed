/*
 * Shows a section title by putting the item's header into header_text. The constructor registers
 * the given drag listener on the whole row so titles can receive drag events; passing null leaves
 * the row with no drag listener.
 */
package com.server.auditor.ssh.client.ui.holders;

import static com.server.auditor.ssh.client.ViewIds.header_text;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.fragments.hostngroups.HeaderContainer;

public final class TitleViewHolder extends BaseViewHolder<HeaderContainer> {
    public TitleViewHolder(@NonNull final View itemView, @Nullable final View.OnDragListener dragListener) {
        super(itemView);
        itemView.setOnDragListener(dragListener);
    }

    @Override
    public void bind(@NonNull final HeaderContainer item, final boolean s) {
        ((TextView) itemView.findViewById(header_text)).setText(item.getHeader());
    }
}
