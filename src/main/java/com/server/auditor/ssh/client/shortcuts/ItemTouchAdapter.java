/*
 * Reorder hook that moves an item between two positions and reports whether it moved.
 */
package com.server.auditor.ssh.client.shortcuts;

interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
}
