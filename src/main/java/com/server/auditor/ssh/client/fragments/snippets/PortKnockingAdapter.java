/*
 * Drives a reorderable list of port-knocking rows of three kinds: header rows, editable rows each
 * backed by a MutableTunnel, and an add-button row. Each PortRow's view type picks the layout and
 * holder built in onCreateViewHolder, and onBindViewHolder fills only editable rows from the
 * tunnel's port and protocol. Edits leave the adapter only through PortKnockingListener as value,
 * type, removal and add events; the shown code never writes into a tunnel. A touch on a row's drag
 * anchor is reported to OnStartDragListener, and onItemMove reorders the caller's own items list
 * in place.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.knocking.MutableTunnel;
import com.server.auditor.ssh.client.knocking.Protocol;
import com.server.auditor.ssh.client.knocking.Tunnel;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.Collections;
import java.util.List;

public class PortKnockingAdapter extends RecyclerView.Adapter<PortKnockingAdapter.AddPortViewHolder> implements OnItemMoveListener {


    /**
     * Every position passed to these callbacks is an adapter position taken when the user acted.
     * The adapter never edits its own rows in response, so the implementer must update the items
     * list and notify the adapter.
     */
    public interface PortKnockingListener {
        void onPortValueChanged(int position, int value);

        void onPortRemoved(int position);

        void onAddPort();

        void onPortTypeChanged(int position, Protocol type);
    }

    private OnStartDragListener dragStartListener;

    /**
     * Holder for editable rows. It fills the spinner, port field and remove button declared in
     * AddPortViewHolder, so those fields are non-null only on this subclass.
     */
    static class EditablePortViewHolder extends AddPortViewHolder {

        View dragAnchor;

        EditablePortViewHolder(View itemView, final PortKnockingListener listener) {
            super(itemView, listener);
            typeSpinner = ((AppCompatSpinner) itemView.findViewById(R.id.typeSpinner));
            portValue = ((MaterialEditText) itemView.findViewById(R.id.portValue));
            removeButton = itemView.findViewById(R.id.removeRule);
            // The spinner index is later turned into Protocol.values()[i], and onBindViewHolder
            // selects by ordinal. The label order in typeLabels must therefore match the enum's
            // declaration order.
            adapter = new ArrayAdapter<>(itemView.getContext(), R.layout.port_knocking_type_spinner_item, typeLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dragAnchor = itemView.findViewById(R.id.drag_anchor_view);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // NO_POSITION means the holder is not bound to a row, for example while it is
                    // being removed, so no index is reported. A spinner also fires this callback
                    // after the setSelection call in onBindViewHolder, so the listener may receive
                    // the type the row already has.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onPortTypeChanged(position, Protocol.values()[i]);
                    }
                    // Index 2 is the Pause label, so the field then holds a duration, not a port.
                    // This is the same switch that onBindViewHolder makes from the tunnel's type.
                    if (typeSpinner.getSelectedItemPosition() != 2) {
                        portValue.setFloatingLabelText(portValue.getContext().getString(R.string.port_knocking_port_title));
                        portValue.setHint(portValue.getContext().getString(R.string.port_knocking_port_title));
                    } else {
                        portValue.setFloatingLabelText(portValue.getContext().getString(R.string.port_knocking_time_title));
                        portValue.setHint(portValue.getContext().getString(R.string.port_knocking_duration_text));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            removeButton.setOnClickListener(this::onRemoveClicked);
            // A tap opens a dialog to edit the value. A new value reaches the row field and the
            // listener only through applyPortValue.
            portValue.setOnClickListener((v) -> showEditDialog(itemView, v));
        }

        private void onRemoveClicked(View view) {
            // Removal is only reported. The row stays in the list until the listener removes it
            // and notifies the adapter.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onPortRemoved(getAdapterPosition());
            }
        }

        /**
         * Validates the dialog's text, which is the same rule for ports and pause durations. Empty
         * input gets the required error; input that is too long, not all digits, or above 65535
         * gets the item error. Anything else is copied into the row's field and sent to the
         * listener as an int, using the position captured when the dialog opened.
         */
        private void applyPortValue(MaterialEditText textView, int position, DialogInterface dialogInterface, int i) {
            textView.setError(null);
            String text = textView.getText().toString();
            if (TextUtils.isEmpty(text)) {
                textView.setError(textView.getContext().getString(R.string.required_field));
            } else if (text.length() > 5 || !TextUtils.isDigitsOnly(text) || Integer.valueOf(text) > 65535) {
                textView.setError(textView.getContext().getString(R.string.port_knocking_item_error_text));
            } else {
                portValue.setText(textView.getText());
                // An input of "0" passes validation, but onBindViewHolder treats port 0 as unset
                // and shows an empty field.
                listener.onPortValueChanged(position, Integer.valueOf(textView.getText().toString()));
            }
        }

        private void showEditDialog(View itemView, View view1) {
            // The position is read once, before the dialog shows, and the OK handler reports
            // against that index.
            int position = getAdapterPosition();
            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
            AlertDialogFactory dialogFactory = new AlertDialogFactory(builder);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.port_knocking_edit_field, null);
            MaterialEditText textView = layout.findViewById(R.id.text1);
            textView.setText(portValue.getText());
            dialogFactory.getBuilder().setTitle(portValue.getContext().getString(R.string.set_value))
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> applyPortValue(textView, position, dialogInterface, i))
                    .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {
                        dialog.dismiss();
                    })
                    .show();
            // Focus is moved to the dialog field and the soft keyboard is forced open, so typing
            // can start at once.
            textView.requestFocus();
            InputMethodManager imm = (InputMethodManager) itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Base holder for all three row kinds. The header and add rows keep typeSpinner, portValue and
     * removeButton null, which is why binding touches them only for editable rows.
     */
    static class AddPortViewHolder extends RecyclerView.ViewHolder {

        PortKnockingListener listener;
        ArrayAdapter<String> adapter;
        AppCompatSpinner typeSpinner;
        MaterialEditText portValue;
        View removeButton;

        AddPortViewHolder(View itemView, final PortKnockingListener listener) {
            super(itemView);
            View addButton = itemView.findViewById(R.id.add_line_button);
            // Only layouts that contain the add button get a click handler. Header and editable
            // rows have no such view and skip this.
            if (addButton != null) {
                addButton.setOnClickListener((v) -> listener.onAddPort());
            }
            this.listener = listener;
        }
    }

    /**
     * The constructor used decides the row kind. A title makes a header row, a tunnel makes an
     * editable row, and no arguments makes the add-button row.
     */
    static class PortRow {

        PortRow(MutableTunnel connection) {
            this.connection = connection;
        }

        PortRow() {
        }

        PortRow(String title) {
            this.title = title;
        }

        String title;

        MutableTunnel connection;

        // -1 is a header row, 0 an editable port row, 2 the add button row
        int getViewType() {
            // The title is checked first, so a row that has both a title and a tunnel is still a
            // header.
            if (!TextUtils.isEmpty(title)) {
                return -1;
            }
            return connection != null ? 0 : 2;
        }

        /**
         * -1 marks a row that has no stable id yet. getItemId assigns one the first time it is
         * asked.
         */
        int getLocalId = -1;

        public int getLocalId() {
            return getLocalId;
        }

        public void setLocalId(int getLocalId) {
            this.getLocalId = getLocalId;
        }
    }

    /**
     * Each label is built from the enum name, so index 0 reads "TCP Packet", index 1 "UDP Packet"
     * and index 2 is the Pause name.
     */
    private static final String[] typeLabels = new String[3];

    static {
        typeLabels[0] = Protocol.TCP.name() + " Packet";
        typeLabels[1] = Protocol.UDP.name() + " Packet";
        typeLabels[2] = Protocol.Pause.name();
    }

    private PortKnockingListener listener;
    private List<PortRow> items;
    /**
     * Last id handed out. The counter only grows, so ids start at 1 and are not reused by this
     * adapter.
     */
    private int portCounter = 0;
    /**
     * When this is set, editable rows with port 0 show a required-field error on their next bind.
     */
    private boolean showRequiredError = false;

    public PortKnockingAdapter(List<PortRow> items, PortKnockingListener listener, OnStartDragListener dragStartListener) {
        this.items = items;
        this.listener = listener;
        this.dragStartListener = dragStartListener;
        // Stable ids let RecyclerView follow rows across moves and rebinds. The ids come from
        // getItemId, not from list positions.
        setHasStableIds(true);
    }

    private void attachDragListener(EditablePortViewHolder holder) {
        holder.dragAnchor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (dragStartListener != null) {
                        dragStartListener.onStartDrag(holder);
                    }
                }
                // Returning false leaves the touch unconsumed, so other handlers on the anchor
                // still receive it.
                return false;
            }
        });
    }

    // Rows without an id get the next counter value as a stable id
    @Override
    public long getItemId(int position) {
        // The id is stored on the PortRow object, so it moves with the row when onItemMove swaps
        // entries. For example, three new rows queried at positions 0, 1 and 2 get ids 1, 2 and 3,
        // and a row added later gets 4.
        if (items.get(position).getLocalId() < 0) {
            portCounter++;
            items.get(position).setLocalId(portCounter);
        }
        return items.get(position).getLocalId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AddPortViewHolder holder, int position) {
        // Header and add rows have nothing to bind.
        if (getItemViewType(position) == 0) {
            Tunnel tunnel = items.get(position).connection;
            holder.portValue.setError(null);
            if (tunnel.getPort() != 0) {
                holder.portValue.setText(String.valueOf(tunnel.getPort()));
            } else {
                holder.portValue.setText("");
                // Besides the flag, the error is skipped for the last list position.
                if (showRequiredError && position < items.size() - 1) {
                    holder.portValue.setError(holder.itemView.getContext().getString(R.string.required_field));
                }
            }
            // Selecting by ordinal relies on the same label order as the spinner listener.
            holder.typeSpinner.setSelection(tunnel.getType().ordinal());
            if (tunnel.getType() != Protocol.Pause) {
                holder.portValue.setFloatingLabelText(holder.portValue.getContext().getString(R.string.port_knocking_port_title));
                holder.portValue.setHint(holder.portValue.getContext().getString(R.string.port_knocking_port_title));
            } else {
                holder.portValue.setFloatingLabelText(holder.portValue.getContext().getString(R.string.port_knocking_time_title));
                holder.portValue.setHint(holder.portValue.getContext().getString(R.string.port_knocking_duration_text));
            }
        }
    }

    @Override
    public AddPortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 builds an editable row with a drag anchor and -1 builds a header. Any other
        // value, in practice 2, builds the add-button row.
        if (viewType == 0) {
            EditablePortViewHolder holder = new EditablePortViewHolder(inflater.inflate(R.layout.port_knocking_editable_item_layout, parent, false), listener);
            attachDragListener(holder);
            return holder;
        } else {
            if (viewType != -1) {
                return new AddPortViewHolder(inflater.inflate(R.layout.add_port_knocking_item_layout, parent, false), listener);
            } else {
                return new AddPortViewHolder(inflater.inflate(R.layout.port_knocking_header_layout, parent, false), listener);
            }
        }
    }

    public void setShowRequiredError(boolean showRequiredError) {
        this.showRequiredError = showRequiredError;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The target must lie strictly inside the list, never position 0 or the last position.
        // With five items only targets 1 to 3 are accepted. Returning false tells the drag helper
        // that no move happened.
        if (toPosition > 0 && toPosition < items.size() - 1) {
            // Repeated adjacent swaps shift every row in between by one place. For example, moving
            // position 1 to 3 in [H, A, B, C, add] gives [H, B, C, A, add].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }
}
