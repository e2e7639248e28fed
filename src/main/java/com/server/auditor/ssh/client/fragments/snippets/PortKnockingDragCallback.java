package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.server.auditor.ssh.client.R;

import androidx.core.view.ViewCompat;

public class PortKnockingDragCallback extends ItemTouchHelper.f {
    private final OnItemMoveListener listener;

    PortKnockingDragCallback(OnItemMoveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void A(RecyclerView.d0 viewHolder, int actionState) {
        // 2 is the drag state: lift the dragged item
        if (actionState == 2) {
            View view = viewHolder.itemView;
            float flatElevation = view.getResources().getDimension(R.dimen.drag_elevation);
            ViewCompat.setElevation(view, flatElevation);
        }

        super.A(viewHolder, actionState);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.c(recyclerView, viewHolder);

        View view = viewHolder.itemView;
        ViewCompat.setElevation(view, 0);
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // drag up and down, no swipe directions
        return t(3, 0);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.k();

        if (fromPosition == -1 || toPosition == -1) {
            return false;
        }

        return listener.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void B(RecyclerView.d0 viewHolder, int direction) {
        // nothing we don't allow swipes
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public boolean q() {
        return false;
    }
}
