/*
 * View holder for the additional-keys list, wrapping either a key cell or a divider.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class KeyboardViewHolder extends RecyclerView.ViewHolder {
    public KeyboardViewHolder(View view) {
        super(view);
    }
}
