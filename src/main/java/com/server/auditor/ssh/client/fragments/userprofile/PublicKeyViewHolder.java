/*
 * Holds a row view for PublicKeyAdapter with no extra state, and the adapter looks up the child
 * views on itemView at each bind.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class PublicKeyViewHolder extends RecyclerView.ViewHolder {
    public PublicKeyViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "itemView");
    }
}
