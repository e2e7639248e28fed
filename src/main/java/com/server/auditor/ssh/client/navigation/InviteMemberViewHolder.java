package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// A row of the lists of team members (invited or expired); the adapters bind it through itemView.
public class InviteMemberViewHolder extends RecyclerView.ViewHolder {
    public InviteMemberViewHolder(View itemView) {
        super(itemView);
    }
}
