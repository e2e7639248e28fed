package com.server.auditor.ssh.client.sftp.adapters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose items the user can select (in the lists' action mode). Keeps the selected positions
 * and redraws an item when its selection changes.
 */
public abstract class SelectableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    /** How long a selected item's flip animation runs (handed to CheckedChangeListener.onResult). */
    private long animationDuration = 300;

    public long getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        List<Integer> positions = getSelectedPositions();
        selectedItems.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /** The selected positions, in ascending order. */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }
}
