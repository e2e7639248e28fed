/*
 * Shows each Identity as an activated-style list row and leaves selection to the
 * SelectableRecyclerAdapter base. Binding reads isSelected to set the row's activated state. A tap
 * only reports the row's position; the caller can then look it up with getIdentity and mark it
 * with selectPosition.
 */
package com.server.auditor.ssh.client.prompt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;

import java.util.List;

/** The saved identities the username prompt offers; a tap selects one. */
public final class IdentityAdapter extends SelectableRecyclerAdapter<IdentityAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final LayoutInflater mInflater;
    private final List<Identity> mIdentities;
    private final OnItemClickListener mListener;

    public IdentityAdapter(Context context, List<Identity> identities, OnItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        // The list is held by reference, so changes to it need the usual notify calls.
        mIdentities = identities;
        mListener = listener;
    }

    public Identity getIdentity(int position) {
        return mIdentities.get(position);
    }

    public void selectPosition(int position) {
        // Toggles only an unselected position, so calling it twice leaves the row selected.
        if (!isSelected(position)) {
            toggleSelection(position);
        }
    }

    @Override
    public int getItemCount() {
        return mIdentities.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Identity identity = mIdentities.get(position);
        // A null or empty title falls back to the username.
        holder.title.setText(TextUtils.isEmpty(identity.getTitle()) ? identity.getUsername() : identity.getTitle());
        holder.itemView.setActivated(isSelected(position));
        // The position is read at tap time, so it follows moves; it can be NO_POSITION (-1) for a
        // row being removed.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(holder.getAdapterPosition()));
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
