/*
 * Callback the group adapter fires with the adapter position of a deleted row.
 */
package com.server.auditor.ssh.client.shortcuts;

interface ItemRemoveListener {
    void onItemRemove(int position);
}
