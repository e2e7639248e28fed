/*
 * Holds a history row's title view and selection checkbox, which the adapter looks up and assigns
 * right after constructing the holder.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class HistoryItemViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    CheckBox checkBox;

    HistoryItemViewHolder(View itemView) {
        super(itemView);
    }
}
