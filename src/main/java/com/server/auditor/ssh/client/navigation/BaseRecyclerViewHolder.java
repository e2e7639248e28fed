/*
 * Base RecyclerView holder that builds one Markwon instance from the item view's context when it
 * is constructed and gives it to subclasses through a getter.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.noties.markwon.Markwon;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

  @NonNull
  private final Markwon viewContext;

  public BaseRecyclerViewHolder(@NonNull final View itemView) {
    super(itemView);

    viewContext = Markwon.create(itemView.getContext());
  }

  @NonNull
  public final Markwon getViewContext() {
    return viewContext;
  }
}
