package com.server.auditor.ssh.client.interfaces;

// What a list screen asks its presenter to do with its items (port-forwarding rules, history).
public interface IdentityActionListener {
    void deleteItems(long[] ids, boolean isShared);

    void onItemSelected(long id);
}
