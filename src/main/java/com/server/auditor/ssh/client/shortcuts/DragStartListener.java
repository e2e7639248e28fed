/*
 * Callback the group adapter fires on touch-down of a row's drag handle.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.recyclerview.widget.RecyclerView;

interface DragStartListener {
    void onDragStart(RecyclerView.ViewHolder holder);
}
