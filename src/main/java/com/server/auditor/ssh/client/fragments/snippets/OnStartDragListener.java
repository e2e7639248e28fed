package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.RecyclerView;

interface OnStartDragListener {

    /**
     * Called when a row requests to start a drag-and-drop operation.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
