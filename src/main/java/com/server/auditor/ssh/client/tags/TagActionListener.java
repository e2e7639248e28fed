/*
 * Callback for the edit and delete buttons revealed on a swiped tag row, given the row's adapter
 * position.
 */
package com.server.auditor.ssh.client.tags;

public abstract class TagActionListener {
    public abstract void onDeleteClick(int pos);
    public abstract void onEditClick(int pos);
}
