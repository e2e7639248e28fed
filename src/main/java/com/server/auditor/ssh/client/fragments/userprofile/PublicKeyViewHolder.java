package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import u.e0.d.l;

public final class PublicKeyViewHolder extends RecyclerView.ViewHolder {
    public PublicKeyViewHolder(View view) {
        super(view);
        l.e(view, "itemView");
    }
}
