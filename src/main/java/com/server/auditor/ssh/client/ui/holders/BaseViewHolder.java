/*
 * Root of every row holder here: a RecyclerView.ViewHolder that subclasses fill from an item and a
 * checked flag.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, boolean s);
}
