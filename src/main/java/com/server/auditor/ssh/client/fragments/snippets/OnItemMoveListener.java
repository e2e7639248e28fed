package com.server.auditor.ssh.client.fragments.snippets;

interface OnItemMoveListener {
    /**
     * Called when an item has been dragged from one position to another.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The target position of the moved item.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
