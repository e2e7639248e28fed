/*
 * Shows shortcut groups of four keys as draggable rows. Rows can be reordered and deleted, and
 * stable ids come from each group's id. The hosting code is told when a drag starts and when a
 * row's delete button is tapped through the two listeners. Moves are applied here. A move first
 * gives the moved group a new control number that places it between its new neighbours, then
 * reorders the list and notifies the view.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShortcutsGroupAdapter extends RecyclerView.Adapter<ShortcutsGroupAdapter.GroupViewHolder> implements ItemTouchAdapter {

    /**
     * Caches the drag handle, the delete button, and the four key cells of one group row.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        View deleteButton;
        View dragAnchorView;
        KeyTextView[] keyViews;

        GroupViewHolder(View itemView) {
            super(itemView);
            dragAnchorView = itemView.findViewById(R.id.drag_anchor_view);
            deleteButton = itemView.findViewById(R.id.delete_group);
            keyViews = new KeyTextView[] {
                    (KeyTextView) itemView.findViewById(R.id.key1),
                    (KeyTextView) itemView.findViewById(R.id.key2),
                    (KeyTextView) itemView.findViewById(R.id.key3),
                    (KeyTextView) itemView.findViewById(R.id.key4)
            };
        }
    }

    private DragStartListener dragStartListener;
    private ItemRemoveListener removeListener;
    private List<KeyGroup> groups = new ArrayList<>();

    ShortcutsGroupAdapter(DragStartListener dragStartListener, ItemRemoveListener removeListener) {
        this.dragStartListener = dragStartListener;
        this.removeListener = removeListener;
        // Stable ids let the RecyclerView follow each group by its own id across moves instead of
        // by position.
        setHasStableIds(true);
    }

    private void setupListeners(final GroupViewHolder holder) {
        holder.dragAnchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch starts a drag. Returning false leaves the event
                // unconsumed, so other handlers still receive it.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                        && dragStartListener != null) {
                    dragStartListener.onDragStart(holder);
                }
                return false;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeListener != null) {
                    // The position is read at click time, because drags may have moved the row
                    // since it was bound. NO_POSITION occurs while the row is being removed or
                    // relaid out, and such clicks are dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        removeListener.onItemRemove(pos);
                    }
                }
            }
        });
    }

    public Object getGroup(int position) {
        return groups.get(position);
    }

    /**
     * Returns the live backing list, so callers see the current order and the updated control
     * numbers.
     */
    public List<KeyGroup> getGroups() {
        return groups;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        KeyGroup group = groups.get(position);
        // Assumes each group holds at least four keys, one for each cell.
        for (int i = 0; i < holder.keyViews.length; i++) {
            String command = group.getKeys()[i];
            // Recycled cells may keep a pressed or toggled state, so it is reset before binding.
            holder.keyViews[i].setState(KeyTextView.KeyState.Initial);
            int terminalStyle = AppSettings.getInstance().getTerminalStyle();
            // Style 0 binds with the light non-terminal scheme name; every other style binds with
            // the terminal style scheme name.
            if (terminalStyle == 0) {
                KeyStyler.bindKey("Non Terminal Light", holder.keyViews[i], command, 0, false);
            } else {
                KeyStyler.bindKey("terminal_style_setting", holder.keyViews[i], command, 0, false);
            }
            KeyStyler.applyTerminalStyle(terminalStyle, holder.keyViews[i]);
            // Clearing the background resource leaves only what applyTerminalStyle set.
            holder.keyViews[i].setBackgroundResource(0);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View groupLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shortcuts_group, parent, false);
        final GroupViewHolder holder = new GroupViewHolder(groupLayout);
        setupListeners(holder);

        return holder;
    }

    public void setGroups(List<KeyGroup> groups) {
        this.groups.clear();
        // The existing list is refilled instead of replaced, so references from getGroups stay
        // valid. No notify call is made here.
        this.groups.addAll(groups);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Calculate the control number
        if (toPosition == 0) {
            // All four cases read the list before it is reordered. A group moved to the top gets
            // the first group's number minus 100; for example, 0 becomes -100. A group moved to
            // the bottom gets the last group's number plus 100.
            groups.get(fromPosition).setControlNumber(groups.get(0).getControlNumber() - 100.0);
        } else if (toPosition == groups.size() - 1) {
            groups.get(fromPosition).setControlNumber(groups.get(toPosition).getControlNumber() + 100.0);
        } else if (fromPosition < toPosition) {
            // Moving down places the group midway between the target and the group after it. With
            // numbers [0,100,200,300,400], moving index 1 to index 3 gives (300+400)/2 = 350. The
            // order then becomes [0,200,300,350,400].
            double control1 = groups.get(toPosition).getControlNumber();
            double control2 = groups.get(toPosition + 1).getControlNumber();
            double difference = control2 - control1;
            double controlNumber = control1 + difference / 2;
            groups.get(fromPosition).setControlNumber(controlNumber);
        } else if (toPosition < fromPosition) {
            // Moving up places the group midway between the target and the group before it. The
            // midpoint uses the target's current neighbours, which is why this step runs before
            // the swaps.
            double control1 = groups.get(toPosition - 1).getControlNumber();
            double control2 = groups.get(toPosition).getControlNumber();
            double difference = control2 - control1;
            double controlNumber = control1 + difference / 2;
            groups.get(fromPosition).setControlNumber(controlNumber);
        }

        // Change the UI from drag and drop
        if (fromPosition < toPosition) {
            // Adjacent swaps shift the groups in between by one, which keeps their relative order.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(groups, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(groups, i, i - 1);
            }
        }
        // Notifying a move instead of a full refresh lets the RecyclerView animate the drag.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // Each group's own id serves as the stable id, so every group needs a distinct id.
        return groups.get(position).getId();
    }
}
