/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Rows move only up or down and
 * swipes are off. Long-press dragging is disabled, so a drag starts only when code calls startDrag
 * on the helper. While an item is dragged it is raised to the drag_elevation dimension, and
 * clearView lowers it back to zero. Each move between two valid positions is passed to the
 * OnItemMoveListener.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.server.auditor.ssh.client.R;

import androidx.core.view.ViewCompat;

public class PortKnockingDragCallback extends ItemTouchHelper.Callback {
    private final OnItemMoveListener listener;

    PortKnockingDragCallback(OnItemMoveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 2 is the drag state: lift the dragged item
        if (actionState == 2) {
            View view = viewHolder.itemView;
            float flatElevation = view.getResources().getDimension(R.dimen.drag_elevation);
            ViewCompat.setElevation(view, flatElevation);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        View view = viewHolder.itemView;
        // clearView runs when the drag ends or is cancelled, so the raised row is flattened again.
        ViewCompat.setElevation(view, 0);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up and down, no swipe directions
        return makeMovementFlags(3, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // -1 is RecyclerView.NO_POSITION, seen while a holder is being removed or the adapter has
        // pending changes; no move is reported then.
        if (fromPosition == -1 || toPosition == -1) {
            return false;
        }

        // The listener's return value tells ItemTouchHelper whether the item actually moved.
        return listener.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // nothing we don't allow swipes
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
