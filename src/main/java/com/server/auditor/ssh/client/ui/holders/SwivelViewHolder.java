/*
 * Base for rows whose checked state is shown by a SwivelCheckView. The constructor forwards three
 * gestures to the callback, each with the adapter position and a listener that sets the check view
 * to whatever state the callback passes. A tap on the check view goes to onItemLongClick, a tap on
 * the clickable layout goes to onItemClick, and a long press goes to onItemTouch along with the
 * point of the last touch-down. bind lets the subclass fill the row, then syncs the check view to
 * the given state.
 */
package com.server.auditor.ssh.client.ui.holders;

import static com.server.auditor.ssh.client.ViewIds.swivel_check;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView;

public abstract class SwivelViewHolder<T> extends BaseViewHolder<T> {

    public SwivelViewHolder(@NonNull View itemView, @NonNull HostGroupItemCallback onItemInteractListener) {
        super(itemView);

        final SwivelViewHolder<T> viewHolder = this;

        final SwivelCheckView checkView = itemView.findViewById(swivel_check);
        checkView.setOnClickListener((v) -> onItemInteractListener.onItemLongClick(
                viewHolder.getAdapterPosition(),
                (isChecked, duration) -> ((SwivelCheckView) itemView.findViewById(swivel_check)).setChecked(isChecked)));

        final View clickableView = itemView.findViewById(R.id.clickable_layout);
        // Shared by the touch and long-click listeners. It holds the last ACTION_DOWN coordinates
        // relative to the clickable view and starts at 0,0.
        final Point touchPoint = new Point(0, 0);

        // remember the touch position for the long-click callback
        clickableView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                touchPoint.set((int) event.getX(), (int) event.getY());
            // Returning false lets the click and long-click listeners still receive the event.
            return false;
        });

        clickableView.setOnClickListener((v) -> {
            final int position = viewHolder.getAdapterPosition();
            if (position >= 0)
                onItemInteractListener.onItemClick(position, (isChecked, duration) ->
                        ((SwivelCheckView) itemView.findViewById(swivel_check)).setChecked(isChecked));
        });

        clickableView.setOnLongClickListener((v) -> {
            final int position = viewHolder.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && onItemInteractListener.onItemTouch(position,
                    touchPoint, (isChecked, duration) ->
                            ((SwivelCheckView) itemView.findViewById(swivel_check)).setChecked(isChecked));
        });
    }

    @CallSuper
    @Override
    public void bind(T item, boolean isChecked) {
        bindItem(item, isChecked);
        final SwivelCheckView checkView = itemView.findViewById(swivel_check);
        // Runs after bindItem on every rebind, so a recycled row never shows the previous item's
        // check state.
        checkView.setChecked(isChecked, false);
    }

    protected abstract void bindItem(T item, boolean isChecked);
}
