/*
 * Plain RecyclerView holder wrapping one card view; both promo adapters look up its child views by
 * id.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PromoViewHolder extends RecyclerView.ViewHolder {
    public PromoViewHolder(View view) {
        super(view);
    }
}
